/*
 * Turns a push payload into something the user sees. showNotification, reached from
 * SimpleCallback.onShortExecute, builds a system notification whose icons come from the app's own
 * metadata and whose tap target and auto-cancel flag come from the stored settings. showPopup
 * shows a dialog whose Ok button also finishes the host activity.
 */
package jp.welvivo.pushsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Random;

public class Presentation {
	/**
	 * Show notification in the Android device
	 * @param context The context of app
	 * @param title The title of the notification
	 * @param message The message will be displayed in the notification
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, String title, String message)
	{
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setTicker(title);
		mBuilder.setContentText(message);
		try {
			mBuilder.setSmallIcon(context.getApplicationInfo().icon);
			// The large icon is set only when the app icon is a BitmapDrawable; if the cast fails,
			// the exception is logged and the small icon set just before it stays.
			mBuilder.setLargeIcon(((BitmapDrawable)context.getPackageManager().getApplicationIcon(context.getPackageName())).getBitmap());
		} catch (Exception e) {
			Log.log(e);
		}
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		// StoreData reads through this static context, so it is set before the settings lookups
		// below.
		StoreData.mContext = context;
		String clsStr = StoreData.getString(Push.DEFAULT_OPEN_ACTIVITY);
		if(clsStr != null)
		{
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(clsStr);
				// Creates an Intent for the Activity
				Intent resultIntent = new Intent(context, cls);
				// Creates the PendingIntent
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			   
				stackBuilder.addParentStack(cls);
				stackBuilder.addNextIntent(resultIntent);
				// Request code 0 means all these notifications share one PendingIntent, and
				// FLAG_UPDATE_CURRENT refreshes it rather than creating another.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
			} catch (Exception e) {
				Log.log(e);
			}
		}
		
		Random r = new Random();
		Notification notif = mBuilder.build();
		if(StoreData.getBoolean(Push.SETTING_AUTO_CANCEL))
			notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// A random id keeps each push as its own notification instead of replacing the previous
		// one; only a rare id collision would replace it.
		nm.notify(r.nextInt(), notif);
	}
	
	public static void showPopup(final Activity act, String title, String message)
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act);
		alertBuilder.setMessage(message).setTitle(title).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Dismissing the dialog also closes the activity that hosted it.
				act.finish();
			}
		});
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
		
	}
}
