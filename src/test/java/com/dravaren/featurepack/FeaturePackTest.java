/*
 * Checks the pack's lifecycle through the example GameActivity. Setup builds the pack with each
 * part and starts the engine context; destroying the activity clears the singleton and stops the
 * engine. Each engine step shows up under the KDNativeContext log tag.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.dravaren.featurepack.example.GameActivity;
import com.dravaren.featurepack.example.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class FeaturePackTest
{
	@Test
	public void startsEveryPartAndDestroyStopsTheEngine()
	{
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		FeaturePack pack = FeaturePack.getInstance();
		assertNotNull(pack);
		// The wrapper asked for the app id while the pack was being built, and could reach it.
		assertNotNull(NativeEngine.s_FacebookWrapper);
		// nativeGetAppId ran inside the pack's constructor and already got this pack from
		// getInstance, so the singleton is set before the wrapper is built.
		assertSame(pack, NativeEngine.s_PackWhileBuilding);
		assertNotNull(pack.getSplashScreen());
		assertNotNull(pack.getInternalBrowser());
		assertNotNull(pack.getObserver());
		assertNotNull(pack.getPushwoosh());
		assertNotNull(pack.getUtilities());
		// Log entry 0 comes from start; entry 1 comes from stop during teardown.
		assertEquals("started", ShadowLog.getLogsForTag("KDNativeContext").get(0).msg);
		
		controller.pause().stop().destroy();
		assertNull(FeaturePack.getInstance());
		assertEquals("stopped", ShadowLog.getLogsForTag("KDNativeContext").get(1).msg);
	}
}
