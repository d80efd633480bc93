package com.dravaren.featurepack.pushwoosh;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.dravaren.featurepack.Manifest;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.PushManager;

/**
 * Hands pushes on to native code: those that arrive while the activity is resumed, and those that
 * start or reach the activity through its intent.
 */
public class Pushwoosh
{
	private static final String TAG = "Pushwoosh";
	
	private final Activity m_Activity;
	private boolean m_Registered = false;
	
	private final BroadcastReceiver m_Receiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive(Intent intent)
		{
			notifyPushReceived(intent.getExtras().getString(JSON_DATA_KEY));
		}
	};
	
	public Pushwoosh(Activity activity, Bundle savedInstanceState)
	{
		m_Activity = activity;
		
		try
		{
			PushManager pushManager = PushManager.getInstance(m_Activity);
			pushManager.onStartup(m_Activity);
			pushManager.registerForPushNotifications();
		}
		catch (Exception e)
		{
			// Push notifications are not available on this device; the rest still runs.
			Log.e(TAG, "Push notifications are not available", e);
		}
		
		// A restored activity has already handed on the push that launched it.
		if (savedInstanceState == null)
		{
			checkMessage(m_Activity.getIntent());
		}
	}
	
	public void resume()
	{
		IntentFilter filter = new IntentFilter(m_Activity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		m_Activity.registerReceiver(m_Receiver, filter, Manifest.permission.C2D_MESSAGE, null);
		m_Registered = true;
	}
	
	public void pause()
	{
		unregisterReceiver();
	}
	
	public void onNewIntent(Intent intent)
	{
		checkMessage(intent);
	}
	
	public void destroy()
	{
		unregisterReceiver();
	}
	
	private void unregisterReceiver()
	{
		if (m_Registered)
		{
			m_Activity.unregisterReceiver(m_Receiver);
			m_Registered = false;
		}
	}
	
	/**
	 * The push is removed from the intent, so it is handed on once.
	 */
	private void checkMessage(Intent intent)
	{
		if (intent != null && intent.hasExtra(PushManager.PUSH_RECEIVE_EVENT))
		{
			notifyPushReceived(intent.getStringExtra(PushManager.PUSH_RECEIVE_EVENT));
			intent.removeExtra(PushManager.PUSH_RECEIVE_EVENT);
		}
	}
	
	native void notifyPushReceived(String message);
}
