/*
 * Wraps one shared asynchronous HTTP client for the puzzle service. Device registration and update
 * send a JSON body to the devices endpoint with the application key header. Today's puzzle is
 * fetched by GET. Puzzle files are downloaded once to a local file and parsed into a Puzzle.
 * Results arrive through the caller's response handler or PuzzleListener, not as return values.
 */
package net.melvitia.tts.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.totsp.crossword.io.IO;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.melvitia.tts.R;
import net.melvitia.tts.engine.Puzzle;

import org.json.JSONObject;

public class API {
	// a run may point the app at another service with -Dtts.api.url=...
	public final static String BASE_URL=System.getProperty("tts.api.url", "https://api.puzzle-service.example/v1/");
	/**
	 * One client serves every request, so headers set through addHeader stay on it for later
	 * calls, including downloadPuzzle's.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Plain concatenation: BASE_URL ends with a slash, so "games/today" is appended directly after
	 * it.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
	     return BASE_URL + relativeUrl;
	}

	private static void get(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.addHeader("X-API-KEY", context.getString(R.string.applicationKey));
	    client.get(url, params, responseHandler);
	}

	public static void registerDevice(Context context, String sID, JSONObject  jsonParam, ResponseHandlerInterface responseHandler){
		client.addHeader("X-API-KEY", context.getString(R.string.applicationKey));
		// The id goes in the query string and the JSON goes in the body; for example, id abc gives
		// devices?id=abc.
		String url =getAbsoluteUrl("devices?id=" + sID );
		StringEntity params=null;
		try {
			params = new StringEntity(jsonParam.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 
		}
		client.post(context, url,params,"application/json", responseHandler);
		
	}
	
	public static void updateDevice(Context context, String sID, JSONObject  jsonParam, ResponseHandlerInterface responseHandler){
		String url =getAbsoluteUrl("devices?id=" + sID );
		client.addHeader("X-API-KEY", context.getString(R.string.applicationKey));
		StringEntity params=null;
		try {
			params = new StringEntity(jsonParam.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Uses the same URL and body as registerDevice, but sends a PUT to change the existing
		// record.
		client.put(context, url,params,"application/json", responseHandler);
		
	}
	
	public static void getTodayPuzzle(Context context, ResponseHandlerInterface responseHandler){
		get(context, getAbsoluteUrl("games/today"), new RequestParams(), responseHandler);
	}


	public interface PuzzleListener {
		void onPuzzleLoaded(Puzzle puzzle);
	}
	
	// check files
	public static void downloadPuzzle(String sourceUrl, final File destFile, final PuzzleListener listener) {
		// An existing file is reused with no network call; only a missing file is fetched.
		if(!destFile.exists()) {
			//download file
			client.get(sourceUrl, new BinaryHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					try {
						try (OutputStream stream = new FileOutputStream(destFile)) {
							stream.write(binaryData);
							stream.flush();
						}
						Puzzle puzzle = IO.load(destFile);
						listener.onPuzzleLoaded(puzzle);
					} catch (FileNotFoundException e) {
						// FileNotFoundException is caught before its parent IOException, so this
						// branch reports null without deleting the file.
						e.printStackTrace();
						listener.onPuzzleLoaded(null);
					} catch (IOException e) {
						e.printStackTrace();
						// A file that cannot be written or read is not kept, so the next call
						// downloads it again.
						destFile.delete();
						listener.onPuzzleLoaded(null);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					// HTTP failures also report null, so listeners must handle a missing puzzle.
					listener.onPuzzleLoaded(null);
				}
			});
		} else {
			// A cached file that fails to load yields null and is kept, so the next call tries the
			// same file again.
			Puzzle puzzle = null;
			try {
				puzzle = IO.load(destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			listener.onPuzzleLoaded(puzzle);
		}
	}
}
