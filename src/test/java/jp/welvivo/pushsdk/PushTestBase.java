/*
 * Gives each test a fresh embedded HTTP server, a Robolectric activity and helpers to read what
 * the SDK did. setUp starts the server, makes AsyncTasks run inline, clears StoreData.mContext and
 * fakes the installed packages. Forms posted under /register are parsed into maps and queued in
 * posts, which nextPost drains with a timeout. The settings field decides what /settings answers.
 * tearDown stops the server after every test.
 */
package jp.welvivo.pushsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's back end on 127.0.0.1, and a device with Play Services on which the app's versionCode is 1
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
	protected HttpServer server;
	protected final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<Map<String, String>>();
	/**
	 * Body that /settings serves; null makes it answer 404 with no body, so a test sets it before
	 * calling InitWithSettings.
	 */
	protected String settings = null;
	protected Activity activity;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which url() reads back, so no fixed port is
		// needed.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/settings", ex -> reply(ex, settings == null ? 404 : 200, settings == null ? "" : settings));
		// HttpServer matches contexts by prefix, so every path under /register lands here; the
		// path is kept under the key "path" so tests can tell /register/android from
		// /register/default.
		server.createContext("/register", ex -> {
			Map<String, String> form = new HashMap<String, String>();
			form.put("path", ex.getRequestURI().getPath());
			// Decodes a form body: for example, uuid=user-1&lang=en gives {uuid=user-1, lang=en},
			// and a pair without '=' maps to an empty string.
			for(String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
			{
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			posts.add(form);
			reply(ex, URLManager.CODE_SUCCESSFUL, "");
		});
		server.start();
		// AsyncTasks run at once on the calling thread, so that a test sees their work done
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new process: nothing read yet
		StoreData.mContext = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 1;
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpServer that no body follows; 0 would mean a chunked body of
		// unknown length.
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	protected String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	protected Map<String, String> nextPost(long millis) throws InterruptedException
	{
		// Gives null when nothing was posted within millis, which tests use to prove that no
		// registration was sent.
		return posts.poll(millis, TimeUnit.MILLISECONDS);
	}

	protected SharedPreferences prefs()
	{
		return activity.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
	}

	protected static Intent gcmPush(String payload)
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
		// A null payload leaves the SDK's extra out, for tests of a push that carries none.
		return payload == null ? intent : intent.putExtra("jp.welvivo.pushsdk", payload);
	}
}
