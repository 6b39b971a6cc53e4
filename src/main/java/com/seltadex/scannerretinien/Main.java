/*
 * Runs the home screen: an animated view that replays its frames with a sound every five seconds
 * while resumed, a scan button that opens the camera screen, and an info view that opens help.
 * onResume starts the cycle through LaunchAnim, which chains RepeatAnim runnables on the UI
 * handler, and onPause sets m_IsPaused and clears that handler, ending the chain. Flurry sessions
 * span onStart to onStop, and the static m_ActivityRunning records which screen is showing.
 */
package com.seltadex.scannerretinien;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elritor.scannerretinien.R;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;
import com.seltadex.util.AnimatedView;
import com.seltadex.util.Font;
import com.seltadex.util.PlayListener;
import com.seltadex.util.PlaySound;

public class Main extends MoPubActivity implements OnClickListener, PlayListener
{
	// FlurryAgent
	public final static String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	// AdMob
	public final static String AD_ID = "YOUR_ADMOB_BANNER_ID";
	public final static String AD_INTERST_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	public final static String AD_ID_HD = "YOUR_ADMOB_BANNER_HD_ID";
	public final static String AD_INTERST_ID_HD = "YOUR_ADMOB_INTERSTITIAL_HD_ID";

	// Style
	private final static int ANIM_DELAY = 5000;
	/**
	 * Thirty frame drawables in play order, the odd-numbered images 1 to 59; the first one doubles
	 * as the still image shown while paused.
	 */
	public final static int[] ANIMRESID =
	{
		R.drawable.anim_bg_00001, R.drawable.anim_bg_00003, R.drawable.anim_bg_00005, R.drawable.anim_bg_00007,
		R.drawable.anim_bg_00009, R.drawable.anim_bg_00011, R.drawable.anim_bg_00013, R.drawable.anim_bg_00015,
		R.drawable.anim_bg_00017, R.drawable.anim_bg_00019,	R.drawable.anim_bg_00021, R.drawable.anim_bg_00023,
		R.drawable.anim_bg_00025, R.drawable.anim_bg_00027, R.drawable.anim_bg_00029, R.drawable.anim_bg_00031,
		R.drawable.anim_bg_00033, R.drawable.anim_bg_00035, R.drawable.anim_bg_00037, R.drawable.anim_bg_00039,
		R.drawable.anim_bg_00041,	R.drawable.anim_bg_00043, R.drawable.anim_bg_00045, R.drawable.anim_bg_00047,
		R.drawable.anim_bg_00049, R.drawable.anim_bg_00051, R.drawable.anim_bg_00053, R.drawable.anim_bg_00055,
		R.drawable.anim_bg_00057, R.drawable.anim_bg_00059
	};

	// Dimensions
	public static int m_ScreenWidth = 0;

	// In which activity are we at ?
	public static String m_ActivityRunning = "HOME";

	// View
	private AnimatedView m_AnimatedView = null;
	/**
	 * Created on the UI thread with the activity, so the posted animation runnables run on that
	 * thread and may touch views.
	 */
	private Handler m_Handler = new Handler();
	
	// Interstitial is loaded only once
	private static boolean showInterstitial = true;

	// Sound
	private PlaySound m_PlaySound = null;

	// View is leaving
	private boolean m_IsLeaving = false;
	/**
	 * Checked by every posted animation runnable; onPause sets it and removes the pending run, which
	 * ends the repeat chain.
	 */
	private boolean m_IsPaused = false;
    
    // MoPub
 	private MoPubView moPubView;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.main);
	    
		// Screen width
		m_ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

		// TP scan button
		Button buttonScan = (Button)findViewById(R.id.mScanButton);
		buttonScan.setOnClickListener(this);

		// Scan button font
		Font importantFont = new Font(this, "Simply_Mono.ttf");
		importantFont.SetFont(buttonScan);

		// Animation view
		m_AnimatedView = new AnimatedView(this);
		// Sized to the screen width in both directions, so on a 720-pixel-wide screen the view is
		// 720 by 720, centred in its frame.
		FrameLayout.LayoutParams robotParams = new FrameLayout.LayoutParams(m_ScreenWidth, m_ScreenWidth, Gravity.CENTER);
		m_AnimatedView.setLayoutParams(robotParams);
		((FrameLayout)findViewById(R.id.main_robot)).addView(m_AnimatedView);
		m_AnimatedView.Init(ANIMRESID, 30, false, null);

		// TP tuyau
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
			// Large and extra-large screens get the long image and a smaller right padding: on a
			// 1200 by 1920 screen the padding is 400 right and 960 bottom, where the other branch
			// would give 600 right.
			findViewById(R.id.main_tuyau).setPadding(0, 0, getWindowManager().getDefaultDisplay().getWidth()/3, getWindowManager().getDefaultDisplay().getHeight()/2);
        	((ImageView)findViewById(R.id.main_tuyau)).setImageResource(R.drawable.main_tuyau_long);
        }
		else
			findViewById(R.id.main_tuyau).setPadding(0, 0, getWindowManager().getDefaultDisplay().getWidth()/2, getWindowManager().getDefaultDisplay().getHeight()/2);

		// TP help
		findViewById(R.id.main_info).setOnClickListener(this);
		
		// Interstitial ad
		if (showInterstitial)
		{
			// showInterstitial is static, so this runs once per process; the back key kills the
			// process, which resets it for the next launch.
			loadInterstitial();
			showInterstitial = false;
		}
	}
	
	@Override
	public void initAdView()
	{
		moPubView = (MoPubView)findViewById(R.id.adview);
		setAdView(moPubView);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Starts the Flurry session before onResume logs its first event; onStop ends it.
		FlurryAgent.onStartSession(this, Main.FLURRY_ID);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		FlurryAgent.logEvent("01_LAUNCH_APP");
		m_IsPaused = false;
		m_ActivityRunning = "HOME";
		// m_IsPaused is cleared first, otherwise LaunchAnim would only reset the background
		// instead of starting the cycle.
		LaunchAnim();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_IsPaused = true;
		// Drops the pending repeat runnable, so a resumed screen does not keep the old chain
		// alongside the new one started in onResume.
		m_Handler.removeCallbacksAndMessages(null);
		
		if (m_AnimatedView.IsRunning())
			m_AnimatedView.Stop();
		m_AnimatedView.setBackgroundResource(R.drawable.anim_bg_00001);

		// The player is dropped only when leaving for the camera or via home; LaunchAnim creates a
		// new one on the next resume, before any runnable uses it.
		if (m_IsLeaving)
			m_PlaySound = null;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean eventWasConsumed = true;

		// The first back press ends the whole process after logging, so the event counts as
		// consumed and no earlier screen is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			FlurryAgent.logEvent("QUIT_HOME");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			if (keyCode == KeyEvent.KEYCODE_POWER)
				m_IsLeaving = false;
			else if (keyCode == KeyEvent.KEYCODE_HOME)
			{
				FlurryAgent.logEvent("QUIT_HOME");
				m_IsLeaving = true;
			}

			eventWasConsumed = super.onKeyDown(keyCode, event);
		}

		return eventWasConsumed;
	}

	@Override
	public void onClick(View v)
	{
		Intent kIntent;
		switch (v.getId())
		{
			// TP camera
			case R.id.mScanButton:
			{
				FlurryAgent.logEvent("02_START");
				kIntent = new Intent(this, CameraPreview.class);
				// CLEAR_TOP closes any activities above an existing CameraPreview in the task
				// instead of stacking another instance on top.
				kIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(kIntent);
				m_IsLeaving = true;
				break;
			}
	
			// TP Help
			case R.id.main_info:
				kIntent = new Intent(this, Help.class);
				startActivity(kIntent);
				FlurryAgent.logEvent("02_HELP");
				m_IsLeaving = false;
				break;
		}
	}

	// Animation of the robot
	public void LaunchAnim()
	{
		// Plays one round at once, then RepeatAnim schedules each further round ANIM_DELAY, 5000
		// ms, later.
		if (m_AnimatedView != null && !m_IsPaused)
		{
			m_AnimatedView.Anim();
			m_PlaySound = new PlaySound();
			m_PlaySound.StartPlaying(this, R.raw.anim_eye, this, false);
			RepeatAnim();
		}
		else
			m_AnimatedView.setBackgroundResource(R.drawable.anim_bg_00001);
	}

	public void RepeatAnim()
	{
		if (m_AnimatedView != null && !m_IsPaused)
		{
			m_Handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Checked again at run time, so a runnable that is already due does nothing
					// and does not repost itself.
					if (m_AnimatedView != null && !m_IsPaused)
					{
						if (m_AnimatedView.IsRunning())
							m_AnimatedView.Stop();
						m_AnimatedView.Anim();
						m_PlaySound.StartPlaying(Main.this, R.raw.anim_eye, Main.this, false);
						RepeatAnim();
					}
				}
			}, Main.ANIM_DELAY);
		}
	}

	/**
	 * Required by PlayListener; neither callback is used by this screen.
	 */
	@Override
	public void Update(long deltaTimeCummulate)
	{

	}

	@Override
	public void OnStopPlaying()
	{

	}
}
