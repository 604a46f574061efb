/*
 * Debug logging helpers: each method writes to the Android log, or prints a stack trace, only
 * while mDebug is true, and silently drops null messages or exceptions.
 */
package jp.welvivo.pushsdk;

public class Log {
	public static final String TAG = "PushSDK";
	public static boolean mDebug = true;
	public static void log(String msg)
	{
		if(mDebug && msg != null)
			android.util.Log.d(TAG, msg);
	}
	public static void log(String tag, String msg)
	{
		if(mDebug && msg != null)
			android.util.Log.d(tag, msg);
	}
	public static void logError(String msg)
	{
		if(mDebug && msg != null)
			android.util.Log.e(TAG, msg);
	}
	public static void logError(String tag, String msg)
	{
		if(mDebug && msg != null)
			android.util.Log.e(tag, msg);
	}
	public static void log(Exception e)
	{
		if(mDebug && e != null)
			e.printStackTrace();
	}
}
