/*
 * Robolectric tests for the Facebook wrapper, run through the example GameActivity: login with and
 * without a cached token, logout, the saved user outliving a restart, and posting through a web
 * dialog's redirect. GraphApi answers https requests in-process, and NativeEngine records each
 * native callback so it can be matched by the token that login or post returned. setUp clears the
 * active session and the recorded calls, runs SDK requests inline and builds a fresh activity.
 * Results arrive through the main looper, so each step calls idle before anything is checked.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravaren.featurepack.example.GameActivity;
import com.dravaren.featurepack.example.NativeEngine;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest
{
	/** Whether the Graph API's /me, answered in-process, fails. */
	private static boolean s_MeFails = false;
	
	/**
	 * The activity built in setUp; tests drive its lifecycle and read its shadow.
	 */
	private ActivityController<GameActivity> m_Host;
	
	@Before
	public void setUp()
	{
		// Starts each test without the last test's session.
		Session.setActiveSession(null);
		// s_Calls is static and so spans tests; without clearing, valueOf would find the last
		// test's calls too.
		NativeEngine.s_Calls.clear();
		s_MeFails = false;
		// Requests run where they are issued; their results still come through the main looper.
		Settings.setExecutor(Runnable::run);
		// URL.setURLStreamHandlerFactory may be set only once per JVM, and a second call throws an
		// Error. That Error is swallowed, so later tests keep the first GraphApi factory, which
		// reads the static s_MeFails.
		try
		{
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new GraphApi() : null);
		}
		catch (Error alreadySet)
		{
		}
		// setup runs the activity through create, start and resume, so a new FeaturePack and
		// wrapper exist before each test.
		m_Host = Robolectric.buildActivity(GameActivity.class).setup();
	}
	
	@Test
	public void loginWithoutSavedTokenEndsThroughLoginActivityResult()
	{
		// With no cached token, login starts LoginActivity; cancelling it must end this token with
		// notifyLoginCancel.
		Object cancelled = wrapper().login(m_Host.get());
		finishLoginActivity(Activity.RESULT_CANCELED);
		assertEquals(null, NativeEngine.valueOf("notifyLoginCancel", cancelled));
		
		Object failed = wrapper().login(m_Host.get());
		finishLoginActivity(Activity.RESULT_OK);
		// RESULT_OK with null data is expected to end as a login error carrying the SDK's message,
		// leaving the user logged out.
		assertEquals("Unexpected call to Session.onActivityResult", NativeEngine.valueOf("notifyLoginError", failed));
		assertFalse(wrapper().isLoggedIn());
	}
	
	@Test
	public void loginWithSavedTokenSavesUserAndLogoutEndsIt()
	{
		// The cached token opens the session without any activity, which the next assertion
		// checks.
		Object token = loginWithSavedToken();
		assertEquals(null, NativeEngine.valueOf("notifyLoginComplete", token));
		assertNull(shadowOf(m_Host.get()).getNextStartedActivity());
		assertEquals("4", wrapper().getUserId());
		assertEquals("Zoe", wrapper().getUserName());
		assertTrue(wrapper().isLoggedIn());
		
		int calls = NativeEngine.s_Calls.size();
		wrapper().logout();
		idle();
		assertFalse(wrapper().isLoggedIn());
		// The finished login reports nothing more.
		assertEquals(calls, NativeEngine.s_Calls.size());
		
		// A new start reads the saved user before any login.
		m_Host.pause().stop().destroy();
		// A new activity builds a new pack, whose construction asks for the app id again, so
		// wrapper() now returns the new wrapper.
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals("4", wrapper().getUserId());
		assertEquals("Zoe", wrapper().getUserName());
	}
	
	@Test
	public void failedMeKeepsTheSavedUser()
	{
		loginWithSavedToken();
		// From here GraphApi answers /me with 500 and an error body.
		s_MeFails = true;
		// The session is open now, so this login only refreshes the user.
		Object token = wrapper().login(m_Host.get());
		idle();
		assertEquals(null, NativeEngine.valueOf("notifyLoginComplete", token));
		assertEquals("4", wrapper().getUserId());
		assertEquals("Zoe", wrapper().getUserName());
	}
	
	@Test
	public void postEndsByTheDialogsRedirect()
	{
		loginWithSavedToken();
		// A redirect with post_id reports that id, e.g. "10_20". Success without post_id counts as
		// a cancel. error_code with error_msg reports an error whose text holds "Bad link", with
		// the plus decoded as a space.
		assertEquals("10_20", NativeEngine.valueOf("notifyPostComplete", post("fbconnect://success?post_id=10_20")));
		assertEquals(null, NativeEngine.valueOf("notifyPostCancel", post("fbconnect://cancel")));
		assertEquals(null, NativeEngine.valueOf("notifyPostCancel", post("fbconnect://success")));
		assertTrue(NativeEngine.valueOf("notifyPostError", post("fbconnect://success?error_code=100&error_msg=Bad+link"))
			.contains("Bad link"));
	}
	
	@Test
	public void postWithoutOpenSessionReturnsNullAndNothingFollows()
	{
		// Checked with no session at all, then again after a logout.
		assertNoPost();
		loginWithSavedToken();
		wrapper().logout();
		idle();
		assertNoPost();
	}
	
	/**
	 * Reads the wrapper that the shadowed nativeGetAppId captured while the current pack was being
	 * built.
	 */
	private static FacebookWrapper wrapper()
	{
		return NativeEngine.s_FacebookWrapper;
	}
	
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private Object loginWithSavedToken()
	{
		Bundle bundle = new Bundle();
		TokenCachingStrategy.putToken(bundle, "saved-token");
		// The token expires one hour (3,600,000 ms) from now, so the SDK treats it as valid and
		// opens the session from the cache.
		TokenCachingStrategy.putExpirationMilliseconds(bundle, System.currentTimeMillis() + 3600000L);
		TokenCachingStrategy.putLastRefreshMilliseconds(bundle, System.currentTimeMillis());
		TokenCachingStrategy.putSource(bundle, AccessTokenSource.WEB_VIEW);
		TokenCachingStrategy.putPermissions(bundle, Arrays.asList("publish_actions"));
		new SharedPreferencesTokenCachingStrategy(m_Host.get()).save(bundle);
		Object token = wrapper().login(m_Host.get());
		idle();
		return token;
	}
	
	/**
	 * Assumes the last login started LoginActivity for a result. That result is delivered with
	 * null data, and GameActivity forwards it to the pack's authorizeCallback.
	 */
	private void finishLoginActivity(int resultCode)
	{
		idle();
		ShadowActivity host = shadowOf(m_Host.get());
		ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
		host.receiveResult(started.intent, resultCode, null);
		idle();
	}
	
	/**
	 * post with no open session must return null and, after the looper runs, add no recorded call.
	 */
	private void assertNoPost()
	{
		int calls = NativeEngine.s_Calls.size();
		assertNull(wrapper().post(new Bundle()));
		idle();
		assertEquals(calls, NativeEngine.s_Calls.size());
	}
	
	private Object post(String redirect)
	{
		Object token = wrapper().post(new Bundle());
		idle();
		WebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Feeds the redirect straight to the dialog's WebViewClient, as if the page had navigated
		// there.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
		idle();
		return token;
	}
	
	/**
	 * Searches depth-first in child order and returns the first WebView found, or null.
	 */
	private static WebView findWebView(View view)
	{
		if (view instanceof WebView)
		{
			return (WebView) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
	
	/** Answers the Graph API's /me in-process, as Facebook's servers can't be reached here. */
	private static class GraphApi extends URLStreamHandler
	{
		@Override
		protected URLConnection openConnection(final URL url)
		{
			System.out.println("Graph API: " + url);
			// Only a path ending in /me, while s_MeFails is false, gets the user. Every other
			// request, such as a failing /me, gets 500 with a Graph-style error body.
			final boolean me = url.getPath().endsWith("/me") && !s_MeFails;
			return new HttpURLConnection(url)
			{
				@Override
				public int getResponseCode()
				{
					return me ? HTTP_OK : HTTP_INTERNAL_ERROR;
				}
				
				@Override
				public InputStream getInputStream()
				{
					return new ByteArrayInputStream((me ? "{\"id\":\"4\",\"name\":\"Zoe\"}"
						: "{\"error\":{\"message\":\"Service unavailable\",\"code\":2}}").getBytes());
				}
				
				@Override
				public InputStream getErrorStream()
				{
					// The SDK can read the error JSON on a 500 answer, because it gets the same
					// body as a success.
					return getInputStream();
				}
				
				// Nothing to open: the body is served from memory.
				@Override
				public void connect()
				{
				}
				
				@Override
				public void disconnect()
				{
				}
				
				@Override
				public boolean usingProxy()
				{
					return false;
				}
			};
		}
	}
}
