/*
 * Exercises the two dialog helpers through the example GameActivity. The splash dialog shows the
 * splash drawable from setup until hide. The browser loads the given url, keeps followed links in
 * its own WebView and closes on back.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dravaren.featurepack.example.GameActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenAndInternalBrowserTest
{
	@Test
	public void splashShowsFromTheStartUntilHidden()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		// Relies on the splash being the last dialog shown during setup.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		ImageView image = splash.findViewById(R.id.splashscreen);
		assertEquals(R.drawable.splashscreen, shadowOf(image.getDrawable()).getCreatedFromResId());
		
		FeaturePack.getInstance().getSplashScreen().hide();
		// hide posts to the UI thread, as does open, so the main looper must run before the
		// dialog's state changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(splash.isShowing());
	}
	
	@Test
	public void browserLoadsTheUrlKeepsLinksAndBackClosesIt()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		FeaturePack.getInstance().getInternalBrowser().open("https://example.com/news");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog browser = ShadowDialog.getLatestDialog();
		WebView webView = browser.findViewById(R.id.webview);
		assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
		// A plain WebViewClient returns false, so the WebView loads the link itself and doesn't
		// hand it to another app.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/link"));
		
		browser.onBackPressed();
		assertFalse(browser.isShowing());
	}
}
