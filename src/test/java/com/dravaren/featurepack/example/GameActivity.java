/*
 * Hosts one FeaturePack, built in onCreate, and forwards each lifecycle callback to it. New
 * intents reach the push part, and activity results go to authorizeCallback for the Facebook
 * login.
 */
package com.dravaren.featurepack.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;

/**
 * The example host: what the game's activity does with the pack.
 */
public class GameActivity extends Activity
{
	private FeaturePack m_FeaturePack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_FeaturePack = new FeaturePack(this);
		System.out.println("GameActivity: the feature pack is up");
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		m_FeaturePack.start();
	}
	
	@Override
	protected void onStop()
	{
		// Going down (stop, pause, destroy) the pack runs before super; going up (create, start,
		// resume) it runs after super, so it only ever sees a fully set-up activity.
		m_FeaturePack.stop();
		super.onStop();
	}
	
	@Override
	protected void onPause()
	{
		m_FeaturePack.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_FeaturePack.resume();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		m_FeaturePack.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		m_FeaturePack.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy()
	{
		m_FeaturePack.destroy();
		super.onDestroy();
	}
}
