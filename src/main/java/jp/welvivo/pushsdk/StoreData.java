/*
 * One shared preferences file holds all SDK state. Writes go through the activity that Push stores
 * in Init, so save does nothing until an activity is known. Reads go through the static mContext,
 * which every caller sets before reading, so the receiver and the service can read without an
 * activity. Missing keys read as null, 0 or false.
 */
package jp.welvivo.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class StoreData {
	/**
	 * Shared by every caller; whoever set it last decides which context the next read uses.
	 */
	public static Context mContext = null;
	public static void save(String key, Object value)
	{
		try {
		    Activity act = Push.getActivity();
		    SharedPreferences prefs = act.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
		    SharedPreferences.Editor edit = prefs.edit();
            // A value of any other type, such as Double, puts nothing, but the commit still runs.
            if(value instanceof String)
			    edit.putString(key, (String)value);
            else if(value instanceof Boolean)
            	edit.putBoolean(key, (Boolean)value);
            else if(value instanceof Float)
            	edit.putFloat(key, (Float)value);
            else if(value instanceof Integer)
            	edit.putInt(key, (Integer)value);
            else if(value instanceof Long)
            	edit.putLong(key, (Long)value);
			// commit blocks until the file is written.
			edit.commit();
		} catch (Exception e) {
			Log.log(e);
		}
	}
	
	public static String getString(String key)
	{
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
			return prefs.getString(key, null);
		} catch (Exception e) {
			Log.log(e);
		}
		return null;
	}
	
	public static long getLong(String key)
	{
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
			return prefs.getLong(key, 0L);
		} catch (Exception e) {
			Log.log(e);
		}
		return 0L;
	}
	
	public static int getInt(String key)
	{
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
			return prefs.getInt(key, 0);
		} catch (Exception e) {
			Log.log(e);
		}
		return 0;
	}
	
	public static float getFloat(String key)
	{
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
			return prefs.getFloat(key, 0.0f);
		} catch (Exception e) {
			Log.log(e);
		}
		return 0.0f;
	}
	
	public static boolean getBoolean(String key)
	{
		try {
			SharedPreferences prefs = mContext.getSharedPreferences("__OOT__PUSH__SETTINGS", Activity.MODE_PRIVATE);
			return prefs.getBoolean(key, false);
		} catch (Exception e) {
			Log.log(e);
		}
		return false;
	}
}
