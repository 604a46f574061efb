/*
 * Checks what becomes of an incoming push, from the broadcast through PushIntentService to a
 * notification, a popup or an app callback. deliver sends the broadcast and checks that the
 * service was started with the same payload. runService then handles that intent inline. In the
 * first test, the notification is already posted after deliver alone. Each test configures Push
 * with Init and the Set calls before delivering.
 */
package jp.welvivo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReceiveTest extends PushTestBase {
	private static final String PAYLOAD = "{\"title\": \"Sale\", \"message\": \"Half price today\"}";

	public static class RecordingCallback extends PushCallback {
		/**
		 * Static, since the test never holds the callback instance and passes it only by class
		 * name; the test that uses it clears it first.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Override
		public void onShortExecute()
		{
			calls.add("short " + mJsonObject.optString("title"));
		}

		@Override
		public void onLongExecute()
		{
			calls.add("long " + mJsonObject.optString("title"));
		}
	}

	/** Android delivers the broadcast to the manifest's receiver, which hands the push on to PushIntentService */
	private Intent deliver(Intent push)
	{
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(push);
		// The broadcast is dispatched through the main looper, so idling it runs the receiver
		// before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
		// For a push without the extra, both sides are null, so the check still holds.
		assertEquals(push.getStringExtra("jp.welvivo.pushsdk"), started.getStringExtra("jp.welvivo.pushsdk"));
		return started;
	}

	private static void runService(Intent intent)
	{
		// Runs only the handling of the given intent, on this thread, so a test can also pass an
		// intent built by hand.
		Robolectric.buildIntentService(PushIntentService.class, intent).create().handleIntent();
	}

	private static List<Notification> notifications()
	{
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void aPushShowsANotificationThatOpensTheDefaultActivity()
	{
		Push.Init(activity, "user-1", url("/register"));
		Push.SetShowNotif(true);
		Push.SetAutoCancel(true);
		Push.SetOpenDefaultActivity(Activity.class);
		// An app icon that is no bitmap, such as an adaptive icon
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable(Color.BLUE));
		// The resource ID the SDK is expected to use for the small icon when the app icon is no
		// bitmap.
		RuntimeEnvironment.getApplication().getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
		deliver(gcmPush(PAYLOAD));
		Notification notif = notifications().get(0);
		assertEquals(android.R.drawable.sym_def_app_icon, notif.getSmallIcon().getResId());
		assertEquals("Sale", shadowOf(notif).getContentTitle());
		assertEquals("Half price today", shadowOf(notif).getContentText());
		assertTrue((notif.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// getSavedIntent gives the intent wrapped in the PendingIntent, showing which activity a
		// tap would open.
		Intent open = shadowOf(notif.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), open.getComponent().getClassName());

		// The next push shows beside it
		deliver(gcmPush(PAYLOAD));
		// Two entries mean the second push did not replace the first, which would happen if both
		// used the same ID and tag.
		assertEquals(2, notifications().size());
	}

	@Test
	public void theServiceShowsThePopupThatOkCloses()
	{
		Push.Init(activity, "user-1", url("/register"));
		Push.SetShowPopup(true);
		runService(deliver(gcmPush(PAYLOAD)));
		// The service does not show the dialog itself: it starts PopupProxyActivity with the push
		// in the intent.
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PopupProxyActivity.class.getName(), popup.getComponent().getClassName());

		// Building the activity from that intent runs onCreate, which shows the dialog from the
		// intent's extras.
		PopupProxyActivity proxy = Robolectric.buildActivity(PopupProxyActivity.class, popup).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sale", shadowOf(dialog).getTitle());
		assertEquals("Half price today", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void theAppsOwnCallbackIsCalledInPlaceOfSimpleCallback()
	{
		RecordingCallback.calls.clear();
		// With a callback class named, the SDK calls it instead of showing anything, even with
		// both settings on.
		Push.Init(activity, "user-1", url("/register"), RecordingCallback.class.getName());
		Push.SetShowNotif(true);
		Push.SetShowPopup(true);
		runService(deliver(gcmPush(PAYLOAD)));
		// The order is checked too: the short handler runs before the long one.
		assertEquals(Arrays.asList("short Sale", "long Sale"), RecordingCallback.calls);
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void settingsOffOrAPushWithoutPayloadShowNothing()
	{
		Push.Init(activity, "user-1", url("/register"));
		Push.SetShowNotif(false);
		Push.SetShowPopup(false);
		runService(deliver(gcmPush(PAYLOAD)));
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Push.SetShowNotif(true);
		Push.SetShowPopup(true);
		// Even without the SDK's extra, deliver still sees the service started; it is not run
		// here.
		deliver(gcmPush(null));
		// A payload with a title but no message shows nothing.
		runService(deliver(gcmPush("{\"title\": \"Sale\"}")));
		runService(gcmPush(PAYLOAD).putExtra("message_type", "deleted_messages"));
		assertTrue(notifications().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
