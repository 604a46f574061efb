/*
 * Base class for push handlers loaded by class name: the receiver and the service each build one
 * with the no-argument constructor, set context and payload through the setters, then call
 * onShortExecute or onLongExecute respectively.
 */
package jp.welvivo.pushsdk;

import android.content.Context;

import org.json.JSONObject;

public abstract class PushCallback {
	protected Context mContext = null;
	protected JSONObject mJsonObject = null;
	
	public PushCallback()
	{
		mContext = null;
		mJsonObject = null;
	}
	
	public PushCallback(Context context, JSONObject jsonObject)
	{
		this.mContext = context;
		this.mJsonObject = jsonObject;
	}
	
	public void setContext(Context context)
	{
		this.mContext = context;
	}
	
	public void setJsonObject(JSONObject jsonObject)
	{
		this.mJsonObject = jsonObject;
	}
	
	public abstract void onShortExecute();
	public abstract void onLongExecute();
}
