package com.dravaren.featurepack.example;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.dravaren.featurepack.FacebookWrapper;
import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.pushwoosh.Pushwoosh;

/**
 * Plays the game engine's JNI side: the project's native methods, as Robolectric shadows. The app
 * id comes from the setting featurepack.facebookAppId; every notify call is recorded and printed.
 */
public class NativeEngine
{
	/** Each call as { name, token, value }. */
	public static final List<Object[]> s_Calls = new ArrayList<Object[]>();
	
	/** The wrapper on which the engine was asked for the app id. */
	public static FacebookWrapper s_FacebookWrapper = null;
	
	/** What FeaturePack.getInstance returned when the engine was asked for the app id. */
	public static FeaturePack s_PackWhileBuilding = null;
	
	/** The value of the one recorded call with this name and token, which must exist. */
	public static String valueOf(String name, Object token)
	{
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : s_Calls)
		{
			if (call[0].equals(name) && call[1] == token)
			{
				found.add(call);
			}
		}
		if (found.size() != 1)
		{
			throw new AssertionError(found.size() + " calls of " + name + " with that token; all calls: " + s_Calls.size());
		}
		return (String) found.get(0)[2];
	}
	
	private static void record(String name, Object token, String value)
	{
		System.out.println("engine: " + name + " token=" + token + " value=" + value);
		s_Calls.add(new Object[] { name, token, value });
	}
	
	@Implements(FacebookWrapper.class)
	public static class ShadowFacebookWrapper
	{
		@RealObject
		private FacebookWrapper m_Wrapper;
		
		@Implementation
		protected String nativeGetAppId()
		{
			s_FacebookWrapper = m_Wrapper;
			s_PackWhileBuilding = FeaturePack.getInstance();
			return System.getProperty("featurepack.facebookAppId", "100000000000001");
		}
		
		@Implementation
		protected void notifyLoginComplete(Object token)
		{
			record("notifyLoginComplete", token, null);
		}
		
		@Implementation
		protected void notifyLoginCancel(Object token)
		{
			record("notifyLoginCancel", token, null);
		}
		
		@Implementation
		protected void notifyLoginError(Object token, String message)
		{
			record("notifyLoginError", token, message);
		}
		
		@Implementation
		protected void notifyPostComplete(Object token, String postId)
		{
			record("notifyPostComplete", token, postId);
		}
		
		@Implementation
		protected void notifyPostCancel(Object token)
		{
			record("notifyPostCancel", token, null);
		}
		
		@Implementation
		protected void notifyPostError(Object token, String message)
		{
			record("notifyPostError", token, message);
		}
	}
	
	@Implements(Pushwoosh.class)
	public static class ShadowPushwoosh
	{
		@Implementation
		protected void notifyPushReceived(String message)
		{
			record("notifyPushReceived", null, message);
		}
	}
}
