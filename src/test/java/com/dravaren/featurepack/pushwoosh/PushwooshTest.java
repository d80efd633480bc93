/*
 * Checks which pushes Pushwoosh hands to the native side, read back from NativeEngine's record. A
 * broadcast while resumed, the push in the launch intent and one in a new intent each arrive once.
 * Broadcasts while paused or after the pack's destroy do not arrive.
 */
package com.dravaren.featurepack.pushwoosh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.Manifest;
import com.dravaren.featurepack.example.GameActivity;
import com.dravaren.featurepack.example.NativeEngine;
import com.pushwoosh.BasePushMessageReceiver;
import com.pushwoosh.PushManager;

@RunWith(RobolectricTestRunner.class)
public class PushwooshTest
{
	@Before
	public void setUp()
	{
		NativeEngine.s_Calls.clear();
		// The push SDK holds this permission in the game.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.C2D_MESSAGE);
	}
	
	@Test
	public void pushWhileResumedReachesTheEngine()
	{
		Robolectric.buildActivity(GameActivity.class).setup();
		broadcastPush("{\"title\":\"resumed\"}");
		assertEquals(List.of("{\"title\":\"resumed\"}"), pushes());
	}
	
	@Test
	public void pushesReachTheEngineOnlyWhileResumedAndOnce()
	{
		Intent launch = new Intent().putExtra(PushManager.PUSH_RECEIVE_EVENT, "launch");
		// With no saved state, the constructor hands on "launch". "paused" misses the receiver,
		// because pause unregistered it. The first newIntent hands on "new intent" and removes the
		// extra, so the second newIntent finds nothing. After destroy unregisters, "destroyed" is
		// dropped.
		ActivityController<GameActivity> host = Robolectric.buildActivity(GameActivity.class, launch).setup();
		host.pause();
		broadcastPush("paused");
		Intent push = new Intent().putExtra(PushManager.PUSH_RECEIVE_EVENT, "new intent");
		host.newIntent(push);
		host.newIntent(push);
		host.resume();
		// The pack's destroy, while the receiver is still registered.
		FeaturePack.getInstance().destroy();
		broadcastPush("destroyed");
		assertEquals(List.of("launch", "new intent"), pushes());
	}
	
	private static void broadcastPush(String payload)
	{
		Application application = RuntimeEnvironment.getApplication();
		// The action matches the filter that Pushwoosh.resume registers, and the payload goes
		// under JSON_DATA_KEY, which the receiver passes on.
		application.sendBroadcast(new Intent(application.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
			.putExtra("pw_msg", "1")
			.putExtra(BasePushMessageReceiver.JSON_DATA_KEY, payload));
		// Broadcast delivery runs on the main looper, so it is idled before reading the calls.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/**
	 * Collects the value of each recorded call, in order, relying on setUp having cleared the
	 * list.
	 */
	private static List<String> pushes()
	{
		List<String> pushes = new ArrayList<String>();
		for (Object[] call : NativeEngine.s_Calls)
		{
			pushes.add((String) call[2]);
		}
		return pushes;
	}
}
