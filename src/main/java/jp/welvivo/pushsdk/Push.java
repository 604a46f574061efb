/*
 * Drives device registration for push. Init records the activity, callback class, register URL and
 * uuid, and checks Google Play Services. It then either reuses a stored registration id or gets a
 * new one in the background, and posts that id with the uuid and language to the register URL. The
 * InitWithSettings variants first fetch the register URL from a settings endpoint on a background
 * task, then call Init on that same thread. The static mActivity must be set before any
 * StoreData.save, and mRegisterURL must be set before the backend post reads it.
 */
package jp.welvivo.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Push {
	public static final String EXTRA_MESSAGE = "message";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String DEFAULT_OPEN_ACTIVITY = "DEFAULT_OPEN_ACTIVITY";
	public static final String PROPERTY_REG_ID = "registration_id";
	
	public static final String CALLBACK_CLASS = "callback_class";
	
	public static final String PROPERTY_UUID = "uuid";
	public static final String SETTING_SHOW_POPUP = "SETTING_SHOW_POPUP";
	public static final String SETTING_SHOW_NOTIF = "SETTING_SHOW_NOTIF";
	public static final String SETTING_AUTO_CANCEL = "SETTING_AUTO_CANCEL";
	
	public static final String mSenderID = "YOUR_GCM_SENDER_ID";
	
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code passed to the Play Services error dialog so that its result can be told apart.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Shared by every static method here and by StoreData.save through getActivity; it stays null
	 * until Init, InitWithSettings or checkGooglePlayServices(Activity) sets it.
	 */
	private static Activity mActivity = null;
	private static GoogleCloudMessaging mGCM = null;
	/**
	 * Empty means no usable registration id; it is filled by getRegistrationId or by the GCM
	 * register call.
	 */
	private static String mRegId = "";
	
	/**
	 * Target of the registration post, set by Init or by downloadRegistrationSettings.
	 */
	private static String mRegisterURL = "";
	
	/**
	 * Runs the settings download and then Init off the UI thread; when defaultRegisterURL is null,
	 * the download's only fallback is a URL saved by an earlier run.
	 */
	public static class RegisterPush extends AsyncTask<Void, Void, Void>
	{
		private Activity act = null;
		private String uuid = null;
		private String downloadURL = null;
		private String defaultRegisterURL = null;
		
		public RegisterPush(Activity act, String uuid, String downloadUrl, String defaultRegisterURL)
		{
			this.act = act;
			this.uuid = uuid;
			this.downloadURL = downloadUrl;
			this.defaultRegisterURL = defaultRegisterURL;
		}
		
		public RegisterPush(Activity act, String uuid, String downloadUrl)
		{
			this.act = act;
			this.uuid = uuid;
			this.downloadURL = downloadUrl;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if(defaultRegisterURL == null)
			{
				Push.downloadRegistrationSettings(downloadURL);
				Log.log("Register URL download: " + Push.mRegisterURL);
				Push.Init(act, uuid, Push.mRegisterURL);
			}
			else
			{
				Push.downloadRegistrationSettings(downloadURL, defaultRegisterURL);
				Log.log("Register URL download: " + Push.mRegisterURL);
				Push.Init(act, uuid, Push.mRegisterURL);
			}
			return null;
		}
	}
	
	/**
	 * mActivity is set synchronously, so StoreData.save works for settings the caller writes
	 * before the task finishes.
	 */
	public static void InitWithSettings(Activity act, String uuid, String url, String defaultRegister)
	{
		Push.mActivity = act;
	    RegisterPush push = new RegisterPush(act, uuid, url, defaultRegister);
	    push.execute();
	}
	
	public static void InitWithSettings(Activity act, String uuid, String url)
	{
		Push.mActivity = act;
		RegisterPush push = new RegisterPush(act, uuid, url);
		push.execute();
	}
	
	public static void Init(Activity act, String uuid, String registerURL)
	{
		// Without an explicit handler, pushes go to SimpleCallback.
		Init(act, uuid, registerURL, "jp.welvivo.pushsdk.SimpleCallback");
	}
	
	public static void Init(Activity act, String uuid, String registerURL, String callbackHandler)
	{
		if(act == null)
		{
			Log.log("Activity is required");
			return;
		}
		mActivity = act;
		
		// Saving starts only after mActivity is set, because StoreData.save writes through it.
		StoreData.save(PACKAGE_NAME, act.getPackageName());
		
		if(callbackHandler != null)
		{
			Log.log("callback class: " + callbackHandler);
			StoreData.save(CALLBACK_CLASS, callbackHandler);
		}
		
		// An empty URL stops here, after the package name and callback class are stored but before
		// the uuid and registration.
		if("".equals(registerURL))
		{
			Log.log("Need a register URL");
			return;
		}
		
		mRegisterURL = registerURL;
		StoreData.save("REGISTER_URL", registerURL);
		
		if(uuid == null)
		{
			Log.log("uuid is required!");
			return;
		}
		StoreData.save(PROPERTY_UUID, uuid);
		
		// A stored id that is still valid for this app version is re-sent instead of registering
		// again.
		if (checkGooglePlayServices()) {
            mGCM = GoogleCloudMessaging.getInstance(mActivity);
            mRegId = getRegistrationId(mActivity);
            if ("".equalsIgnoreCase(mRegId)) {
                Register();
            }
            else
            	sendRegistrationIdToBackend();
        } else {
            Log.log("No valid Google Play Services APK found.");
        }
		
		// Auto-cancel defaults to true only when it has never been set, so an earlier
		// SetAutoCancel(false) survives a new Init; the step runs whether or not Play Services is
		// available, but the early returns above skip it.
		if(!act.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE).contains(Push.SETTING_AUTO_CANCEL))
			StoreData.save(Push.SETTING_AUTO_CANCEL, true);
	}
	
	public static void SetOpenDefaultActivity(Class<? extends Activity> cls)
	{
		// Presentation later loads this stored name with Class.forName to build the notification's
		// tap target.
		StoreData.save(Push.DEFAULT_OPEN_ACTIVITY, cls.getPackage().getName() + "." + cls.getSimpleName());
	}
	
	public static void SetShowPopup(boolean isShowPopup)
	{
		StoreData.save(Push.SETTING_SHOW_POPUP, isShowPopup);
	}
	
	public static void SetShowNotif(boolean isShowNotif)
	{
		StoreData.save(Push.SETTING_SHOW_NOTIF, isShowNotif);
	}
	
	public static void SetAutoCancel(boolean isAutoCancel)
	{
		StoreData.save(Push.SETTING_AUTO_CANCEL, isAutoCancel);
	}
	
	public static boolean checkGooglePlayServices(Activity act)
	{
		// The no-argument check reads mActivity, so it is set first.
		mActivity = act;
		return checkGooglePlayServices();
	}
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkGooglePlayServices() {
	    final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            // Init may run in InitWithSettings' background task: the dialog needs the UI thread
	            mActivity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
	                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
	                }
	            });
	        } else {
	            Log.log("This device is not supported.");

	        }
	        // Init treats false as no Play Services and skips registration.
	        return false;
	    }
	    return true;
	}
	
	public static Activity getActivity() throws Exception
	{
		// StoreData.save catches this and logs it, so writes made before Init are dropped rather
		// than failing.
		if(mActivity == null)
			throw new Exception("You must call Init function first!");
		return mActivity;
	}

	public static void Register()
	{
		// Re-reads the stored id, so calling Register directly never re-registers a device whose
		// id is still valid.
		mGCM = GoogleCloudMessaging.getInstance(mActivity);
		mRegId = getRegistrationId(mActivity);
		if("".equalsIgnoreCase(mRegId))
		{
			registerInBackground();
		}
	}

	private static String getRegistrationId(Context context) {
	    try {
	        StoreData.mContext = context;
	        String registrationID = StoreData.getString(PROPERTY_REG_ID);
	        if ("".equalsIgnoreCase(registrationID)) {
	            return "";
	        }
	        // Check if app was updated; if so, it must clear the registration ID
	        // since the existing regID is not guaranteed to work with the new
	        // app version.
	        int registrationVersion = StoreData.getInt(PROPERTY_APP_VERSION);
	
	        // Example: an id saved under versionCode 3 is discarded once the app is updated to 4,
	        // which forces a fresh registration.
	        int currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	        if (currentVersion != registrationVersion) {
	            return "";
	        }
	        return registrationID;
	    } catch (Exception e) {
	        // Any failure, such as an unknown package, is treated as no registration.
	        Log.log(e);
	        return "";
	    }
	}
	
	
	private static void registerInBackground()
	{
		new AsyncTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
                try {
                    if (mGCM == null) {
                        mGCM = GoogleCloudMessaging.getInstance(mActivity);
                    }
                    // The blocking GCM call is why this runs on a background thread; if it throws,
                    // nothing is saved and the next Init tries again.
                    mRegId = mGCM.register(mSenderID);
                    msg = "Device registered, registration ID=" + mRegId;
                    Log.log(msg);

                    // Send the registration ID to the server, then persist it
                    // so there is no need to register again.
                    sendRegistrationIdToBackend();
                    // sendRegistrationIdToBackend catches its own errors, so the id and app
                    // version are stored even when the post failed.
                    StoreData.save(PROPERTY_REG_ID, mRegId);
                    StoreData.save(PROPERTY_APP_VERSION, mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode);
                } catch (Exception ex) {
                    Log.log(ex);
                }
                return msg;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
            
        }.execute(null, null, null);
	}
	
	private static void sendRegistrationIdToBackend() {
		Log.log("Send Registration Id");
		// A fresh client is made for each call and shut down in finally, so its connections are
		// released whatever happens.
		HttpClient httpClient = new DefaultHttpClient();
		Log.log(Push.mRegisterURL);
		HttpPost httpPost = new HttpPost(Push.mRegisterURL);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		
			// getActivity throws when no activity is set; the catch below then logs it and nothing
			// is posted.
			StoreData.mContext = getActivity();
			params.add(new BasicNameValuePair("uuid", StoreData.getString(PROPERTY_UUID)));
			params.add(new BasicNameValuePair("reg_id", mRegId));
			String lang = Locale.getDefault().getLanguage();
			if(lang == null)
				lang = "en";
			params.add(new BasicNameValuePair("lang", lang));
			Log.log("Languague: " + lang);
			
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			
			HttpResponse response = httpClient.execute(httpPost); 
			// Only 201 counts as success; any other status, including 200, is just logged.
			if(response.getStatusLine().getStatusCode() != URLManager.CODE_SUCCESSFUL)
			{
				Log.log(response.getStatusLine().getStatusCode() + "");
				Log.log("Can not post data to server");
			}
		} catch (Exception e) {
			Log.log(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static void downloadRegistrationSettings(String url)
	{
		// Needed so the fallback reads of REGISTER_URL below have a context.
		StoreData.mContext = mActivity;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		
		try {
			HttpResponse res = httpClient.execute(httpGet);
			// Only a 200 response is parsed, and its body must be a JSON object with a "url"
			// string.
			if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = res.getEntity();
				InputStream input = entity.getContent();
				BufferedReader buff = new BufferedReader(new InputStreamReader(input));
				String line = null;
				StringBuilder builder = new StringBuilder();
				
				
				while((line = buff.readLine()) != null)
				{
					builder.append(line);
				}
				
				Log.log(builder.toString());
				
				JSONObject json = new JSONObject(builder.toString());
				Log.log(json.getString("url"));
				// Example: a "url" of X gives the register URL X/android, which is kept both in
				// memory and in preferences.
				mRegisterURL = json.getString("url") + "/android";
				StoreData.save("REGISTER_URL", json.getString("url") + "/android");
			}
			else
			{
				// On a non-200 status or any error, the URL saved earlier is used; it is null if
				// none was ever saved.
				Log.log("not found settings.");
				mRegisterURL = StoreData.getString("REGISTER_URL");
			}
			
		} catch (Exception e) {
			Log.log(e);
			mRegisterURL = StoreData.getString("REGISTER_URL");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public static void downloadRegistrationSettings(String downloadURL,
			String defaultRegisterURL) {
		
		// Saving the default first makes it the value the fallback reads if the download fails; a
		// successful download overwrites it.
		StoreData.save("REGISTER_URL", defaultRegisterURL);
		
		downloadRegistrationSettings(downloadURL);
		
	}
}
