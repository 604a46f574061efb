/*
 * Receives each push broadcast and hands the same intent to PushIntentService under a wake lock.
 * It then loads the stored callback class by name and runs its onShortExecute with the JSON found
 * under the "jp.welvivo.pushsdk" extra. The service later runs onLongExecute on a separate
 * instance.
 */
package jp.welvivo.pushsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import org.json.JSONObject;

/**
 * This class is used to receive broadcast (in short time)
 */
public class PushBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.log("=======Broadcast Receiver====");
		Log.log(intent.getExtras().toString());
		Log.log("=======END=============");
		StoreData.mContext = context;
		String clsStr = StoreData.getString(Push.CALLBACK_CLASS);
		String jsonObject = intent.getExtras().getString("jp.welvivo.pushsdk");
		// Explicitly specify that PushIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				PushIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
		
		// Both the stored class name and the payload must exist; a class without a public
		// no-argument constructor, or invalid JSON, is only logged.
		if(clsStr != null && jsonObject != null)
		{
			try {
				@SuppressWarnings("unchecked")
				Class<PushCallback> cls = (Class<PushCallback>)Class.forName(clsStr);
				PushCallback callback = cls.newInstance();
				callback.setContext(context);
				callback.setJsonObject(new JSONObject(jsonObject));
				callback.onShortExecute();
			} catch (Exception e) {
				Log.log(e);
			}
		}
		else
			Log.log("Push format is wrong!");
	}
}
