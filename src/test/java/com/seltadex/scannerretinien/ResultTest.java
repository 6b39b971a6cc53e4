/*
 * Tests of the Result screen. scan() sets the static screen width, starts Result with the access
 * extra and clicks the action button, then checks that the decor is hidden at 2500 ms and shown
 * again at 4000 ms. The tests then move the main looper's clock on to reach the screen's end and
 * check where it leads.
 */
package com.seltadex.scannerretinien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elritor.scannerretinien.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResultTest
{
	private static ActivityController<Result> scan(boolean access, int screenWidth)
	{
		// Set before the activity is built; the tests expect 480 to give the low denied image and
		// 1080 the plain granted one.
		Main.m_ScreenWidth = screenWidth;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Result.class).putExtra("access", access);
		ActivityController<Result> controller = Robolectric.buildActivity(Result.class, intent).setup();
		Result result = controller.get();
		result.findViewById(R.id.action_button).performClick();
		// idleFor moves the paused looper's clock forward and runs every post that falls due, so
		// these two waits add up to 4000 ms after the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.INVISIBLE, result.findViewById(R.id.decor).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(View.VISIBLE, result.findViewById(R.id.decor).getVisibility());
		return controller;
	}

	private static int decorImage(Result result)
	{
		// The drawable resource the decor background was created from.
		return shadowOf(result.findViewById(R.id.decor).getBackground()).getCreatedFromResId();
	}

	@Test
	public void deniedShowsAfterThreeCyclesBlocksBackThenReturnsToMain()
	{
		Result result = scan(false, 480).get();
		assertEquals(R.drawable.result_acces_denied_low, decorImage(result));
		// Back is ignored while the result shows; the extra 5 s then lets the screen finish by
		// itself and start Main.
		result.onBackPressed();
		assertFalse(result.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(result.isFinishing());
		assertEquals(Main.class.getName(), ScreensTest.next(result));
	}

	@Test
	public void aResultClosedBeforeItsEndOpensNothing()
	{
		ActivityController<Result> controller = scan(false, 480);
		// Destroyed before its timer ends, the screen is expected to start nothing when the time
		// passes.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void grantedGoesToTheHomeScreen()
	{
		Result result = scan(true, 1080).get();
		assertEquals(R.drawable.result_acces_granted, decorImage(result));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Granted leads to the home screen (CATEGORY_HOME), not to Main.
		assertTrue(shadowOf(result).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("Access Granted", ShadowToast.getTextOfLatestToast());
	}
}
