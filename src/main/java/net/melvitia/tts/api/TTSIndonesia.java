package net.melvitia.tts.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTSIndonesia {
	
	// a run may point the app at another service with -Dtts.store.url=...
	public final static String BASE_URL=System.getProperty("tts.store.url", "https://puzzle-service.example/");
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

	/** The store's highlight sections: [{title_key, title, type, content: [editions]}]. */
	public static void getHighlightEditions(TTSHandlerArray handler) {
		post("editions/highlights", new RequestParams(), arrayHandler(handler));
	}

	/** The editions of one category key: newest, featured, special, free or paid. */
	public static void getEditions(String key, TTSHandlerArray handler) {
		RequestParams params = new RequestParams();
		params.put("key", key);
		post("editions", params, arrayHandler(handler));
	}

	/** One edition's detail: description, language, rating and screenshots. */
	public static void getEditionDetail(String id, TTSHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		post("editions/detail", params, objectHandler(handler));
	}

	/**
	 * Asks for an edition's file: answers {edition, url}. A paid edition needs the sku of its
	 * purchase; a free one passes null.
	 */
	public static void requestDownload(String id, String purchase, TTSHandler handler) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		if (purchase != null)
			params.put("purchase", purchase);
		post("editions/download", params, objectHandler(handler));
	}

	private static JsonHttpResponseHandler objectHandler(TTSHandler handler) {
		return jsonHandler(handler, null);
	}

	private static JsonHttpResponseHandler arrayHandler(TTSHandlerArray handler) {
		return jsonHandler(null, handler);
	}

	/** Hands an answer to whichever of the two callbacks is given. */
	private static JsonHttpResponseHandler jsonHandler(final TTSHandler objectHandler, final TTSHandlerArray arrayHandler) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				objectHandler.onSuccess(response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				arrayHandler.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				fail(statusCode + " " + errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				fail(statusCode + " " + responseString);
			}

			private void fail(String error) {
				if (objectHandler != null)
					objectHandler.onFailure(error);
				else
					arrayHandler.onFailure(error);
			}
		};
	}

	private static String getAbsoluteUrl(String relativeUrl) {
	     return BASE_URL + relativeUrl;
	}
}
