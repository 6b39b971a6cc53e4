/*
 * Tests of the helpers in com.seltadex.util: the byte conversions and RandomInt of Math, the
 * string store of SharedPreferences, AnimatedView timing on the main looper, and PlaySound on
 * ShadowMediaPlayer. The last test also covers a stop that comes while another thread is still
 * making the player.
 */
package com.seltadex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.elritor.scannerretinien.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	/**
	 * The application context, shared by every helper that needs one.
	 */
	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void mathConvertsIntsAndShortsToBytesAndBackAndRandomIntIncludesBothBounds()
	{
		// Big-endian: the most significant byte comes first, 0x01020304 giving 1, 2, 3, 4.
		assertArrayEquals(new byte[]{1, 2, 3, 4}, Math.Int2ByteArray(0x01020304));
		assertEquals(-123456789, Math.ByteArray2Int(Math.Int2ByteArray(-123456789)));
		// A three-byte array is expected to give 0 rather than a partial value.
		assertEquals(0, Math.ByteArray2Int(new byte[]{1, 2, 3}));
		assertArrayEquals(new byte[]{1, 2}, Math.Short2ByteArray((short) 0x0102));
		assertEquals(-12345, Math.ByteArray2Short(Math.Short2ByteArray((short) -12345)));
		// Offset 1 reads bytes 2 and 3, which gives 0x0203 = 515.
		assertEquals(0x0203, Math.ByteArray2Short(new byte[]{9, 2, 3}, 1));

		Set<Integer> drawn = new HashSet<>();
		// Both bounds must come up in 200 draws; with an even split the chance of missing one is 2
		// to the power of minus 199.
		for(int i = 0; i < 200; i++) drawn.add(Math.RandomInt(3, 4));
		assertEquals(Set.of(3, 4), drawn);
	}

	@Test
	public void sharedPreferencesSavesAndLoadsAString()
	{
		SharedPreferences preferences = SharedPreferences.GetInstance();
		// The default comes back while the key is absent.
		assertEquals("none", preferences.LoadString(m_Context, SharedPreferences.PREFS_NAME, "Name", "none"));
		preferences.SaveString(m_Context, SharedPreferences.PREFS_NAME, "Name", "eye");
		assertEquals("eye", preferences.LoadString(m_Context, SharedPreferences.PREFS_NAME, "Name", "none"));
	}

	@Test
	public void animatedViewTellsItsListenerAfterTheLastFrameAndStopsUnlessItRepeats()
	{
		List<Boolean> finished = new ArrayList<>();
		AnimatedView once = new AnimatedView(m_Context);
		// With these arguments the end of the two frames falls between 150 ms and 250 ms of looper
		// time.
		once.Init(new int[]{R.drawable.anim_bg_00001, R.drawable.anim_bg_00003}, 10, false, finished::add);
		AnimatedView repeating = new AnimatedView(m_Context);
		repeating.Init(new int[]{R.drawable.anim_bg_00001, R.drawable.anim_bg_00003}, 10, true, finished::add);
		once.Anim();
		repeating.Anim();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(finished.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The listener receives a boolean; the expected false, then true, matches the repeat flags
		// of once and repeating in the order they were started.
		assertEquals(List.of(false, true), finished);
		assertFalse(once.IsRunning());
		assertTrue(repeating.IsRunning());
	}

	@Test
	public void playSoundTellsItsListenerOnceWhenItStopsOrTheSoundIsMissing() throws InterruptedException
	{
		// Every source reports 1000 ms of length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		int[] stops = {0};
		PlayListener listener = new PlayListener()
		{
			public void OnStopPlaying()
			{
				stops[0]++;
			}

			public void Update(long dt)
			{
			}
		};
		PlaySound sound = new PlaySound();
		sound.StartPlaying(m_Context, R.raw.anim_eye, listener, false);
		assertTrue(sound.IsPlaying());
		sound.StopPlaying();
		// A second stop must not tell the listener again: stops stays at 1.
		sound.StopPlaying();
		assertFalse(sound.IsPlaying());
		assertEquals(1, stops[0]);
		// Resource id 0 plays nothing, but the listener still hears of it once.
		sound.StartPlaying(m_Context, 0, listener, false);
		assertFalse(sound.IsPlaying());
		assertEquals(2, stops[0]);

		// A looping sound stopped while its player is still being made never starts.
		CountDownLatch stopped = new CountDownLatch(1);
		BlockingQueue<MediaPlayer> created = new LinkedBlockingQueue<>();
		// The listener blocks the thread making the player until the test has called StopPlaying,
		// so the stop lands during creation. This only works if StartPlaying makes the player on
		// another thread; on the calling thread the await would never return.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
		{
			created.add(player);
			try
			{
				stopped.await();
			}
			catch(InterruptedException e)
			{
			}
		});
		sound.StartPlaying(m_Context, R.raw.scan, listener, true);
		sound.StopPlaying();
		stopped.countDown();
		// take waits until the creating thread has handed over the player.
		ShadowMediaPlayer player = shadowOf(created.take());
		// Polls for up to 500 × 10 ms = 5 s until the player has settled in STARTED or END.
		for(int i = 0; i < 500 && player.getState() != State.STARTED && player.getState() != State.END; i++) Thread.sleep(10);
		assertEquals(State.END, player.getState());
	}
}
