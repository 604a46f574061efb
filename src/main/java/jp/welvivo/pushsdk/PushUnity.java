/*
 * Entry points for Unity scripts. Each registration method moves onto the UI thread of Unity's
 * current activity and starts Push registration. It then fixes the presentation settings:
 * notification on, popup off, auto-cancel on, and the Unity activity as the tap target. The int
 * setters map 1 to true and any other value to false.
 */
package jp.welvivo.pushsdk;

import com.unity3d.player.UnityPlayer;

public class PushUnity {
	
	public static void registerPushWithSettingUrl(final String downloadUrl, final String uuid, final String defaultRegisterURL)
	{
		// AsyncTask.execute inside InitWithSettings must be called on the main thread, hence
		// runOnUiThread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Push.InitWithSettings(UnityPlayer.currentActivity, uuid, downloadUrl, defaultRegisterURL);
				// These writes succeed at once because InitWithSettings has already stored the
				// activity that StoreData.save needs, even though registration is still running in
				// the background.
				Push.SetAutoCancel(true);
				Push.SetShowNotif(true);
				Push.SetShowPopup(false);
				Push.SetOpenDefaultActivity(UnityPlayer.currentActivity.getClass());
			}
		});
		
	}
	
	public static void registerPushWithSettingUrl(final String url, final String uuid)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Push.InitWithSettings(UnityPlayer.currentActivity, uuid, url);
				Push.SetAutoCancel(true);
				Push.SetShowNotif(true);
				Push.SetShowPopup(false);
				Push.SetOpenDefaultActivity(UnityPlayer.currentActivity.getClass());
			}
		});
		
	}
	
	public static void registerPushWithUrl(final String url, final String uuid)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Push.Init(UnityPlayer.currentActivity, uuid, url);
				Push.SetAutoCancel(true);
				Push.SetShowNotif(true);
				Push.SetShowPopup(false);
				Push.SetOpenDefaultActivity(UnityPlayer.currentActivity.getClass());
			}
		});
		
	}
	
	public static void setAutoCancel(int isAutoCancel)
	{
		if(isAutoCancel == 1)
			Push.SetAutoCancel(true);
		else
			Push.SetAutoCancel(false);
	}
	
	public static void setShowNotif(int isShowNotif)
	{
		if(isShowNotif == 1)
			Push.SetShowNotif(true);
		else
			Push.SetShowNotif(false);
	}
	
	public static void setShowPopup(int isShowPopup)
	{
		if(isShowPopup == 1)
			Push.SetShowPopup(true);
		else
			Push.SetShowPopup(false);
	}
}
