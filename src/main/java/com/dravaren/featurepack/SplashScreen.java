/*
 * Shows a dialog from the splash layout directly in the constructor, on the calling thread; hide
 * later posts the dismissal to the activity's UI thread, so it may be called from another thread.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows the splash image from construction until hide is called.
 */
public class SplashScreen
{
	private final Activity m_Activity;
	private final Dialog m_Dialog;
	
	public SplashScreen(Activity activity)
	{
		m_Activity = activity;
		m_Dialog = new Dialog(m_Activity, R.style.SplashScreen);
		m_Dialog.setContentView(R.layout.splashscreen);
		m_Dialog.show();
	}
	
	public void hide()
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				m_Dialog.dismiss();
			}
		});
	}
}
