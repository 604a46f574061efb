/*
 * Default callback: the short step shows a notification when SETTING_SHOW_NOTIF is on, and the
 * long step opens PopupProxyActivity when SETTING_SHOW_POPUP is on. Both need "title" and
 * "message" strings in the payload.
 */
package jp.welvivo.pushsdk;

import android.content.Intent;

public class SimpleCallback extends PushCallback {

	@Override
	public void onShortExecute() {
		Log.log("You've passed data: " + mJsonObject.toString());
		if(StoreData.getBoolean(Push.SETTING_SHOW_NOTIF))
		{
			try {
				Presentation.showNotification(this.mContext, mJsonObject.getString("title"), mJsonObject.getString("message"));
			} catch (Exception e) {
				Log.log(e);
			}
		}
	}

	@Override
	public void onLongExecute() {
		Log.log("Long execute: " + mJsonObject.toString());
		if(StoreData.getBoolean(Push.SETTING_SHOW_POPUP))
		{
			try {
				Intent i = new Intent(this.mContext, PopupProxyActivity.class);
				// mContext is the service here, not an activity, so starting an activity needs a
				// new task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", mJsonObject.getString("title"));
				i.putExtra("message", mJsonObject.getString("message"));
				this.mContext.startActivity(i);
			} catch (Exception e) {
				Log.log(e);
			}
		}
	}

}
