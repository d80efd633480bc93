/*
 * Builds and owns the feature objects for one activity and passes along the activity events that
 * some of them need. The constructor publishes itself as the static instance before building
 * anything, then creates the objects and starts the native context. destroy stops that context,
 * destroys m_Pushwoosh and clears the instance, so getInstance returns null before construction
 * and after destroy.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.content.Intent;

import com.dravaren.featurepack.google.PurchaseObserver;
import com.dravaren.featurepack.pushwoosh.Pushwoosh;
import com.g5e.KDNativeContext;

public class FeaturePack
{	
	private final Activity m_Activity;
	private final FacebookWrapper m_FacebookWrapper;
	private final KDNativeContext m_NativeContext;
	private final PurchaseObserver m_Observer;
	private final Pushwoosh m_Pushwoosh;
	private final InternalBrowser m_InternalBrowser;
	private final SplashScreen m_SplashScreen;	
	private final Utilities m_Utilities;
	
	private static FeaturePack m_Instance = null;
	
	public FeaturePack(Activity activity)
	{
		// Set first, so code that runs while the objects below are built can already reach this
		// instance.
		m_Instance = this;
		
		m_Activity = activity;		
		m_Utilities = new Utilities(m_Activity);
		m_FacebookWrapper = new FacebookWrapper(m_Activity);
		m_Observer = new PurchaseObserver(m_Activity);
		m_NativeContext = new KDNativeContext(m_Activity);
		// Started here and stopped only in destroy.
		m_NativeContext.start();
		m_SplashScreen = new SplashScreen(m_Activity);
		m_InternalBrowser = new InternalBrowser(m_Activity);
		m_Pushwoosh = new Pushwoosh(m_Activity, null);
	}
	
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		m_FacebookWrapper.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void destroy()
	{
		m_NativeContext.stop();
		m_Pushwoosh.destroy();
		
		m_Instance = null;
	}
	
	/**
	 * start and stop currently forward nothing.
	 */
	public void start()
	{
	}
	
	public void stop()
	{
	}
	
	public void pause()
	{
		m_Pushwoosh.pause();
	}
	
	public void resume()
	{
		m_Pushwoosh.resume();
	}
	
	public void onNewIntent(Intent intent)
	{
		m_Pushwoosh.onNewIntent(intent);
	}
	
	/**
	 * When more than one instance is constructed, the most recent one is returned.
	 */
	public static FeaturePack getInstance()
	{
		return m_Instance;
	}
	
	public SplashScreen getSplashScreen()
	{
		return m_SplashScreen;
	}
	
	public InternalBrowser getInternalBrowser()
	{
		return m_InternalBrowser;
	}

	public PurchaseObserver getObserver()
	{
		return m_Observer;
	}
	
	public Pushwoosh getPushwoosh()
	{
		return m_Pushwoosh;
	}
	
	public Utilities getUtilities()
	{
		return m_Utilities;
	}
}
