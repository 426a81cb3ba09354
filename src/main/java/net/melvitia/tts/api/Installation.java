/*
 * Gives the app a stable installation id and keeps the server's device record and GCM push
 * registration in step. getInstallationID creates or reads a random UUID file once per process and
 * collects device facts into static fields. It then rebuilds the shared deviceObject and, when
 * prefs show no GCM id or a higher version code, starts a background GCM registration. The result
 * goes to API.registerDevice for a new installation or to API.updateDevice otherwise. Only a
 * successful response saves the values to SharedPreferences, which later runs check.
 */
package net.melvitia.tts.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Installation {
	

	public static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";
	public static final String LOG = "LOG_INSTALLATION";;
	
	/**
	 * Set from SharedPreferences, not from the file: it is true when no gcm_id was stored at the
	 * first call, and nothing here resets it to false.
	 */
	public static boolean isNewInstallation = false;
	public static String deviceID, versionID, locale;
	public static int versionCode;
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String gcmRegId="";
	/**
	 * Rebuilt on every getInstallationID call and then changed by the registration task, which
	 * sends it to the server.
	 */
	public static JSONObject deviceObject;
	
	public synchronized static String getInstallationID(final Context context) {
		if (sID == null) {  
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				// The file is written before it is read, so on first launch the read returns a
				// fresh UUID.
				if (!installation.exists())
					writeInstallationFile(installation);
				if(!Installation.isRegistered(context)) {
					isNewInstallation = true;
				}
				sID = readInstallationFile(installation);
			} catch (Exception e) {
				// Any file error is rethrown unchecked, so the caller gets no id rather than a
				// partial one.
				throw new RuntimeException(e);
			}

			deviceID= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 

			try {
				versionID = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			try {
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = tm.getNetworkOperatorName();
			Log.i("Device", tm.getNetworkOperatorName()+" "+networkOperator);


			locale=Locale.getDefault().getLanguage();
		}
		

		// Built outside the cached block so that each call carries the current gcmRegId.
		deviceObject = new JSONObject();
		try {
			deviceObject.put("installation_id", sID);
			deviceObject.put("device_id", deviceID);
			deviceObject.put("app_version", versionID);
			deviceObject.put("app_version_code", versionCode);
			deviceObject.put("locale", locale);
			deviceObject.put("OS", "Android");
			deviceObject.put("platform", "Android");
			deviceObject.put("OS_version", Build.VERSION.RELEASE);
			deviceObject.put("model", Build.MODEL);
			deviceObject.put("gcm_id", gcmRegId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A new installation always registers. Otherwise it re-registers when the version code is
		// higher than the stored one (for example, stored 5 and running 6) or when no gcm_id was
		// saved.
		if(isNewInstallation) {
			Log.i(LOG, "file installasi tidak ada");
			registerGCMOnBackground(context);
		} else {
			Log.i(LOG, "file installasi sudah ada");
			SharedPreferences pref = context.getSharedPreferences(INSTALLATION, 0);

			// Defaulting to the current versionCode means a missing stored value never counts as
			// an upgrade.
			int storedVersion = pref.getInt("version_code", versionCode);
			if(versionCode>storedVersion) {
				Log.i(LOG, "file versi berbeda");
				registerGCMOnBackground(context);
			} else {

				String id = pref.getString("gcm_id", "");
				if(id.equalsIgnoreCase("")) {
					Log.i(LOG,"gcm tidak terdaftar");
					registerGCMOnBackground(context);
				} 
			}
		}

		return sID;
	}

	private static void saveDevice(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INSTALLATION, 0);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("installation_id", sID);
		prefEditor.putString("device_id", deviceID);
		prefEditor.putString("version", versionID);
		prefEditor.putInt("version_code", versionCode);
		prefEditor.putString("locale", locale);
		prefEditor.putString("platform", "Android");
		prefEditor.putString("gcm_id", gcmRegId);
		prefEditor.commit();
	}

	private static void registerGCMOnBackground(final Context context) {

		// GCM register blocks on the network, so it runs off the main thread; onPostExecute then
		// runs back on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {

					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

					// An IOException leaves the result empty, and onPostExecute then does nothing.
					result = gcm.register(SENDER_ID);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				if(!result.equalsIgnoreCase("")) {
					try {
						gcmRegId = result;
						deviceObject.put("gcm_id", result);
						if(isNewInstallation)
						{
							Log.i(LOG,"new installation"+deviceObject.toString());
							API.registerDevice(context, sID, deviceObject, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									// Values are saved only after the server accepts the device;
									// the saved gcm_id makes isRegistered true on later runs.
									saveDevice(context);
									Apptentive.addAmazonSnsPushIntegration(context, result);
									Log.i(LOG, "status code: " +statusCode +". "+ response.toString());
								}
								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers, throwable, errorResponse);
								}
							});
						} else {
							Log.i(LOG,"update installation"+deviceObject.toString());
							// If the update fails, nothing is saved, so the stored version and
							// gcm_id stay as they were and a later launch may register again.
							API.updateDevice(context, sID, deviceObject, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									saveDevice(context);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}.execute();
	}

	private static String readInstallationFile(File installation) throws IOException {
		// Reads the whole file as one string in the platform default charset, the same charset
		// writeInstallationFile used.
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
	
	/**
	 * Registration depends only on a non-empty gcm_id in prefs, which saveDevice writes after a
	 * successful server call.
	 */
	public static boolean isRegistered(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INSTALLATION, 0);

		String gcmId = pref.getString("gcm_id", "");
		Log.i(LOG, gcmId);
		if(gcmId.equalsIgnoreCase(""))
			return false;
		else return true;
	}
}
