/*
 * Tests of the screen flow from Splash through Main and Help, checked through the intents each
 * activity starts and through log lines. The ad stubs fail every load, so banner and interstitial
 * activity is counted from the log tag MoPubActivity. next() is also used by the other test
 * classes.
 */
package com.seltadex.scannerretinien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.elritor.scannerretinien.R;
import com.mopub.mobileads.MoPubView;
import com.seltadex.util.AnimatedView;
import com.seltadex.util.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
	/**
	 * getNextStartedActivity removes the intent from the queue, so successive calls see successive
	 * starts; if no activity was started this throws NullPointerException.
	 */
	static String next(Activity activity)
	{
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashStoresFirstStartAndOpensMain()
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Default 0, so 1 proves that Splash stored the first start.
		assertEquals(1, SharedPreferences.GetInstance().LoadInt(splash, "ScannerRayonX", "FirstStart", 0));
		assertEquals(Main.class.getName(), next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void homeOpensCameraAndHelpAndBackEndsTheProcess()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		main.findViewById(R.id.mScanButton).performClick();
		assertEquals(CameraPreview.class.getName(), next(main));
		main.findViewById(R.id.main_info).performClick();
		// next() already took the camera intent, so this reads the Help intent.
		assertEquals(Help.class.getName(), next(main));
		// Back from Help: Main starts again and its banner loads again.
		controller.pause().stop().start().resume();
		assertEquals(2, ShadowLog.getLogsForTag("MoPubActivity").stream().filter(log -> log.msg.startsWith("onBannerFailed")).count());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void robotReplaysEveryFiveSecondsAndStopsOnPauseOnItsFirstFrame()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		AnimatedView robot = (AnimatedView) ((FrameLayout) controller.get().findViewById(R.id.main_robot)).getChildAt(0);
		// After 2 s the robot is still idle, and at 5200 ms it runs, so the first replay falls
		// between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(robot.IsRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertTrue(robot.IsRunning());
		controller.pause();
		assertFalse(robot.IsRunning());
		// On pause the robot is expected back on its first frame.
		assertEquals(R.drawable.anim_bg_00001, shadowOf(robot.getBackground()).getCreatedFromResId());
		// Resumed at once: the replay of the paused run is dropped, the next comes 5 s after the resume.
		controller.resume();
		// A replay from the paused schedule would fall at 10000 ms, 4800 ms after the resume at
		// 5200 ms and so inside this 4900 ms wait, which shows it was dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(robot.IsRunning());
	}

	@Test
	public void helpBackReturnsToMainWithClearTop()
	{
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		help.onBackPressed();
		Intent intent = shadowOf(help).getNextStartedActivity();
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		// The mask allows other flags to be set alongside CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void bannerTakesTheHdUnitOnLargeScreensOnly()
	{
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals(Constants.BANNER, ((MoPubView) help.findViewById(R.id.adview)).getAdUnitId());
		// Applies to activities built after it, so the first Help has a normal screen and the
		// second a large one.
		RuntimeEnvironment.setQualifiers("large");
		help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals(Constants.BANNER_HD, ((MoPubView) help.findViewById(R.id.adview)).getAdUnitId());
	}

	@Test
	public void mainLoadsOneInterstitialPerProcess()
	{
		// Set by reflection; two Mains in one process must log "load interstitial" only once.
		ReflectionHelpers.setStaticField(Main.class, "showInterstitial", true);
		Robolectric.buildActivity(Main.class).setup();
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(1, ShadowLog.getLogsForTag("MoPubActivity").stream().filter(log -> log.msg.equals("load interstitial")).count());
	}
}
