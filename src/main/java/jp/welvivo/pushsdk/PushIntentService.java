/*
 * Worker that the broadcast receiver starts for each push. It classifies the intent by GCM message
 * type, and for ordinary messages it builds the stored callback class by reflection and runs its
 * onLongExecute on the service's background thread. Send-error and deleted notices are ignored.
 * The wake lock taken by the receiver is released at the end, whatever path was taken.
 */
package jp.welvivo.pushsdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class PushIntentService extends IntentService {
    
	public PushIntentService() {
        super("PushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            	
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                
                
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.log(extras.getString("jp.welvivo.pushsdk"));
                
                StoreData.mContext = this;
        		// The context is set first because StoreData reads through it; a missing callback
        		// class name skips the callback entirely.
        		String clsStr = StoreData.getString(Push.CALLBACK_CLASS);
        		String jsonObject = intent.getExtras().getString("jp.welvivo.pushsdk");
        		
        		if(clsStr != null)
        		{
        			try {
        				@SuppressWarnings("unchecked")
        				Class<PushCallback> cls = (Class<PushCallback>)Class.forName(clsStr);
        				PushCallback callback = cls.newInstance();
        				callback.setContext(this);
        				// A malformed payload makes this throw; the exception is only logged, and
        				// the wake lock is still released below.
        				callback.setJsonObject(new JSONObject(jsonObject));
        				callback.onLongExecute();
        			} catch (Exception e) {
        				Log.log(e);
        			}
        		}
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        PushBroadcastReceiver.completeWakefulIntent(intent);
    }
}
