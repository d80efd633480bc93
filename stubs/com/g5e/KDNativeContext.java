/*
 * A plain stand-in for the game engine's native context, which is not rebuilt here. It only logs
 * that it was started and stopped, so the pack's code runs without the engine.
 */
package com.g5e;

import android.app.Activity;
import android.util.Log;

public class KDNativeContext
{
	private static final String TAG = "KDNativeContext";
	
	public KDNativeContext(Activity activity)
	{
	}
	
	public void start()
	{
		Log.i(TAG, "started");
	}
	
	public void stop()
	{
		Log.i(TAG, "stopped");
	}
}
