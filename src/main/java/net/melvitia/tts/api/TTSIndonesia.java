package net.melvitia.tts.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class TTSIndonesia {
	
	// a run may point the app at another service with -Dtts.store.url=...
	public final static String BASE_URL=System.getProperty("tts.store.url", "http://puzzle-service.example/");
	public final static String TAG="TTSIndonesia";

	private static AsyncHttpClient client = new AsyncHttpClient();
	private static String applicationId, clientSecret;
	private static Context context;
	public static String token;
	
	public static String installationID = "";
	
	public static void initialize(Context c, String appID, String clientS) {
		context = c;
		applicationId = appID;
		clientSecret = clientS;

		installationID = Installation.getInstallationID(context);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		params.put("applicationId", applicationId);
		params.put("clientSecret", clientSecret);
		
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
	     return BASE_URL + relativeUrl;
	}
}
