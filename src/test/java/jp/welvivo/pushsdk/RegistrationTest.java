/*
 * Checks how Push and PushUnity register a device: the form posted to /register, the saved
 * registration ID, the settings download that picks the register URL, and the Play services check.
 * Tests read posts through nextPost with a timeout, so a null result only proves that nothing
 * arrived within that wait.
 */
package jp.welvivo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RegistrationTest extends PushTestBase {

	@Test
	public void initRegistersThenResendsTheSavedId() throws Exception
	{
		Push.Init(activity, "user-1", url("/register"));
		Map<String, String> first = nextPost(5000);
		assertNotNull(first);
		assertEquals("user-1", first.get("uuid"));
		assertFalse(first.get("reg_id").isEmpty());
		assertEquals(Locale.getDefault().getLanguage(), first.get("lang"));
		assertEquals(first.get("reg_id"), prefs().getString(Push.PROPERTY_REG_ID, null));

		// With an ID already saved, a second Init posts exactly once and reuses that ID instead of
		// getting a new one.
		Push.Init(activity, "user-1", url("/register"));
		assertEquals(first.get("reg_id"), nextPost(5000).get("reg_id"));
		assertNull(nextPost(200));
	}

	@Test
	public void initWithSettingsRegistersAtTheDownloadedUrl() throws Exception
	{
		// The downloaded settings name the register URL, and the post goes to that URL with
		// /android appended.
		settings = "{\"url\": \"" + url("/register") + "\"}";
		Push.InitWithSettings(activity, "user-2", url("/settings"));
		assertEquals("/register/android", nextPost(5000).get("path"));
	}

	@Test
	public void initWithSettingsFallsBackToTheDefaultRegisterUrl() throws Exception
	{
		// Settings stays null, so /settings answers 404 and the fourth argument is used unchanged.
		Push.InitWithSettings(activity, "user-3", url("/settings"), url("/register/default"));
		assertEquals("/register/default", nextPost(5000).get("path"));
	}

	@Test
	public void withoutPlayServicesTheErrorDialogShowsAndNothingIsPosted() throws Exception
	{
		shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
		// InitWithSettings's task works on a worker thread, as on a device
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread worker = new Thread(task);
			worker.start();
			try {
				// Joining keeps the call blocking, so the task has finished when InitWithSettings
				// returns, though its work ran off the main thread.
				worker.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		Push.InitWithSettings(activity, "user-4", url("/settings"), url("/register"));
		// Runs what the task posted back to the main looper before the dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		assertFalse(Push.checkGooglePlayServices(activity));
		Push.Init(activity, "user-4", url("/register"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Neither InitWithSettings nor Init posted anything.
		assertNull(nextPost(300));
	}

	@Test
	public void unityRegistersOnItsActivityAndSetsTheDefaults() throws Exception
	{
		// PushUnity takes its activity from here, so this must be set before it is called.
		UnityPlayer.currentActivity = activity;
		PushUnity.registerPushWithUrl(url("/register"), "player-1");
		assertEquals("player-1", nextPost(5000).get("uuid"));
		// Each fallback is the opposite of the expected value, so a missing key fails:
		// notifications on, popup off, auto-cancel on, and this activity's class to open.
		assertTrue(prefs().getBoolean(Push.SETTING_SHOW_NOTIF, false));
		assertFalse(prefs().getBoolean(Push.SETTING_SHOW_POPUP, true));
		assertTrue(prefs().getBoolean(Push.SETTING_AUTO_CANCEL, false));
		assertEquals(Activity.class.getName(), prefs().getString(Push.DEFAULT_OPEN_ACTIVITY, null));
	}

	@Test
	public void anEmptyRegisterUrlOrNoUuidPostsNothing() throws Exception
	{
		// An empty register URL and a null uuid are each skipped without a post.
		Push.Init(activity, "user-5", "");
		Push.Init(activity, null, url("/register"));
		assertNull(nextPost(300));
	}
}
