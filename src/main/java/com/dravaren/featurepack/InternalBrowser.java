package com.dravaren.featurepack;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a url in a dialog over the game. Links stay inside the dialog and back closes it.
 */
public class InternalBrowser
{
	private final Activity m_Activity;
	
	public InternalBrowser(Activity activity)
	{
		m_Activity = activity;
	}
	
	public void open(final String url)
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dialog = new Dialog(m_Activity, R.style.InternalBrowser);
				dialog.setContentView(R.layout.internalbrowser);
				WebView webView = dialog.findViewById(R.id.webview);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				dialog.show();
			}
		});
	}
}
