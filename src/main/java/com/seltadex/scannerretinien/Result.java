/*
 * Shows the captured photo and runs a scan. Pressing the button starts an eye animation and the
 * scan sound. After the animation finishes for the third time, a granted or denied overlay and
 * sound appear, chosen by the "access" intent extra. Five seconds later, a granted result opens
 * the home screen and a denied one returns to Main. Flags tie these steps together: they choose
 * which Flurry quit event onPause logs, block back while the result shows, and send a granted
 * screen back to Main when it resumes.
 */
package com.seltadex.scannerretinien;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elritor.scannerretinien.R;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;
import com.seltadex.util.AnimatedView;
import com.seltadex.util.Font;
import com.seltadex.util.PlayListener;
import com.seltadex.util.PlaySound;

public class Result extends MoPubActivity implements View.OnClickListener, PlayListener, AnimatedView.AnimatedViewListener
{

	/**
	 * Milliseconds between showing the result overlay and leaving the screen.
	 */
	private static final int		SCAN_DURATION		= 5000;
	private final int[]			ANIMRESID			= { 
														R.drawable.anim_eyes_00000,
														R.drawable.anim_eyes_00004,
														R.drawable.anim_eyes_00007,
														R.drawable.anim_eyes_00011,
														R.drawable.anim_eyes_00015,
														R.drawable.anim_eyes_00017,
														R.drawable.anim_eyes_00019,
														R.drawable.anim_eyes_00021,
														R.drawable.anim_eyes_00023,
														R.drawable.anim_eyes_00025,
														R.drawable.anim_eyes_00027,
														R.drawable.anim_eyes_00029,
														R.drawable.anim_eyes_00031,
														R.drawable.anim_eyes_00033,
														R.drawable.anim_eyes_00035,
														R.drawable.anim_eyes_00037,
														R.drawable.anim_eyes_00039,
														R.drawable.anim_eyes_00041,
														R.drawable.anim_eyes_00043,
														R.drawable.anim_eyes_00045,
														R.drawable.anim_eyes_00047,
														R.drawable.anim_eyes_00049,
														R.drawable.anim_eyes_00051,
														R.drawable.anim_eyes_00053,
														R.drawable.anim_eyes_00055,
														R.drawable.anim_eyes_00057,
														R.drawable.anim_eyes_00059,
														R.drawable.anim_eyes_00061,
														R.drawable.anim_eyes_00063,
														R.drawable.anim_eyes_00067,
														R.drawable.anim_eyes_00071 };
	private LinearLayout		m_Decor				= null;
	private Button				m_ActionButton		= null;
	private PlaySound			m_PlaySound			= null;

	private FrameLayout			m_Layout			= null;
	private AnimatedView		m_AnimatedView		= null;
	private Handler				m_Handler			= null;
	/**
	 * False only while onBackPressed is going to Main, so that exit logs no quit event; onResume
	 * sets it back to true.
	 */
	private boolean				m_IsLeaving			= true;
	/**
	 * Set when the result step begins. It makes onPause log QUIT_BACK_TO_MENU, and it makes a
	 * granted screen return to Main on resume.
	 */
	private boolean				m_IsBackToMenu		= false;
	private boolean				m_AccessGranted		= false;
	/**
	 * While true, onBackPressed does nothing, which covers both the back key and the button.
	 */
	private boolean				m_blockBack			= false;
	/**
	 * Makes the end of the first result sound play it once more, so the result sound plays twice
	 * in all.
	 */
	private boolean				m_NeedRepeat		= false;
	/**
	 * Never reset, so the result step runs at most once per instance.
	 */
	private int					m_AnimationRepeated	= 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// A missing extra counts as denied.
		m_AccessGranted = getIntent().getBooleanExtra("access", false);

		m_Layout = (FrameLayout) findViewById(R.id.result_layout);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_Layout.setLayoutParams(params);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		m_ActionButton = (Button) findViewById(R.id.action_button);
		m_ActionButton.setText(R.string.launch_scan);
		m_ActionButton.setOnClickListener(this);

		Font font = new Font(this, "Simply_Mono.ttf");
		font.SetFont(m_ActionButton);

		m_Decor = (LinearLayout) findViewById(R.id.decor);
		m_Decor.setVisibility(View.VISIBLE);
		// Ugly do not know how to do better make a tint
		m_Decor.setBackgroundColor(0x66000000);

		m_AnimatedView = new AnimatedView(this);
		// Animation height is 1.25 times the display width; for example, a width of 720 gives 900.
		FrameLayout.LayoutParams animParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(getWindowManager().getDefaultDisplay().getWidth() * 1.25), Gravity.CENTER);

		((FrameLayout) findViewById(R.id.rayscan)).addView(m_AnimatedView);
		((FrameLayout) findViewById(R.id.rayscan)).setLayoutParams(animParam);
		m_AnimatedView.setLayoutParams(animParam);
		m_AnimatedView.Init(ANIMRESID, 30, true, this);

		((ImageView) findViewById(R.id.photo)).setImageBitmap(CameraPreview.PHOTO_BITMAP);

		m_Handler = new Handler();
	}

	@Override
	public
		void
		initAdView()
	{
		setAdView((MoPubView) findViewById(R.id.adview));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if(m_PlaySound != null && m_PlaySound.IsPlaying()) m_PlaySound.StopPlaying();

		m_AnimatedView.Stop();

		// Log flurry stuff
		if(m_IsLeaving)
		{
			if(m_IsBackToMenu)
			{
				FlurryAgent.logEvent("QUIT_BACK_TO_MENU");
			}
			else
			{
				FlurryAgent.logEvent("QUIT_SCAN_ON");
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		if(!m_blockBack)
		{
			FlurryAgent.onEvent("BACK_TO_MENU", null);

			m_IsLeaving = false;
			Intent intent = new Intent(this, Main.class);
			// CLEAR_TOP brings an existing Main to the front and finishes the activities above it,
			// including this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// After a result, coming back to a granted screen (e.g. from home) returns to Main.
		// AccessResult's delayed run has already cleared m_blockBack, so onBackPressed proceeds.
		if(m_IsBackToMenu && m_AccessGranted)
		{
			onBackPressed();
			return;
		}

		// Each resume hides the overlay and resets the flags so a new scan can start.
		m_Decor.setVisibility(View.INVISIBLE);

		m_IsLeaving = true;
		m_blockBack = false;
		m_IsBackToMenu = false;

		m_ActionButton.setText(R.string.launch_scan);
		m_ActionButton.setVisibility(View.VISIBLE);
		Main.m_ActivityRunning = "RESULT";
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A result left before its end opens nothing
		m_Handler.removeCallbacksAndMessages(null);

		m_ActionButton = null;
		m_PlaySound = null;
		m_AnimatedView = null;
	}

	@Override
	public void onClick(View v)
	{
		// The button label doubles as its state: only the launch-scan label starts a scan, and any
		// other label goes back.
		if(m_ActionButton.getText().equals(getString(R.string.launch_scan)))
		{
			FlurryAgent.onEvent("04_SCAN_NOW", null);
			ScanSurface();
			Main.m_ActivityRunning = "BACK_TO_MENU";
		}
		else
		{
			onBackPressed();
		}
	}

	@Override
	public void OnStopPlaying()
	{
		// m_NeedRepeat is false until AccessResult runs, so stops of the scan sound do nothing
		// here. After the first result sound ends, it plays once more and the flag is cleared.
		if(m_NeedRepeat)
		{
			m_NeedRepeat = false;
			if(m_AccessGranted)
				m_PlaySound.StartPlaying(this, R.raw.access_granted, this, false);
			else
				m_PlaySound.StartPlaying(this, R.raw.access_denied, this, false);
		}
	}

	@Override
	public void Update(long deltaTimeCummulate)
	{

	}

	private
		void
		ScanSurface()
	{
		((FrameLayout) findViewById(R.id.rayscan)).setVisibility(View.VISIBLE);

		m_ActionButton.setVisibility(View.INVISIBLE);

		// The animation and scan sound run until the third OnAnimationFinished stops them.
		m_AnimatedView.Anim();

		m_PlaySound = new PlaySound();
		m_PlaySound.StartPlaying(this, R.raw.scan, this, true);
	}

	private
		void
		AccessResult()
	{
		System.gc();
		if(m_AccessGranted)
		{
			// Widths above 480 get the full drawable; exactly 480 or less gets the _low one.
			if(Main.m_ScreenWidth > 480)
				m_Decor.setBackgroundResource(R.drawable.result_acces_granted);
			else
				m_Decor.setBackgroundResource(R.drawable.result_acces_granted_low);
			m_PlaySound.StartPlaying(this, R.raw.access_granted, this, false);
		}
		else
		{
			if(Main.m_ScreenWidth > 480)
				m_Decor.setBackgroundResource(R.drawable.result_acces_denied);
			else
				m_Decor.setBackgroundResource(R.drawable.result_acces_denied_low);
			m_PlaySound.StartPlaying(this, R.raw.access_denied, this, false);
		}
		m_NeedRepeat = true;
		m_Decor.setVisibility(View.VISIBLE);

		// After the delay, go to the home screen if granted, otherwise back to the menu
		m_Handler.postDelayed(new Runnable()
		{
			public void run()
			{
				m_blockBack = false;
				if(m_AccessGranted)
				{
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					Toast.makeText(Result.this, "Access Granted", Toast.LENGTH_SHORT).show();
					startActivity(i);
				}
				else
				{
					m_blockBack = false;
					onBackPressed();
				}
			}
		}, SCAN_DURATION);
	}

	@Override
	protected
		void
		onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("MyDebug", "Activity Result !");
		// Any returned result sends the user back to Main.
		onBackPressed();
	}

	@Override
	public
		void
		OnAnimationFinished(boolean isRepeating)
	{
		m_AnimationRepeated++;
		// The result fires on the third finished cycle, not on the first.
		if(m_AnimationRepeated == 3)
		{
			// Set before AccessResult so onPause logs QUIT_BACK_TO_MENU, and back is blocked until
			// AccessResult's delayed run clears it.
			m_IsBackToMenu = true;
			m_blockBack = true;
			m_AnimatedView.Stop();
			m_PlaySound.StopPlaying();
			((FrameLayout) findViewById(R.id.rayscan)).setVisibility(View.GONE);
			AccessResult();
		}
	}
}
