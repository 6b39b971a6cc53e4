/*
 * Shows the help screen from the help layout, hands its ad view to the ad base class, and logs
 * analytics events on opening and on quitting. Back returns to Main and clears m_IsLeaving, so
 * onPause logs the quit event only when the user leaves some other way.
 */
package com.seltadex.scannerretinien;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.elritor.scannerretinien.R;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

public class Help extends MoPubActivity
{
	// View is leaving
	private boolean m_IsLeaving = true;
	
	// MoPub
	private MoPubView moPubView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Initialisation
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		FrameLayout help = (FrameLayout)findViewById(R.id.help_layout);
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	    		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    help.setLayoutParams(params);
	    
	    FlurryAgent.onEvent("HELP", null);
	}
	
	@Override
	public void initAdView()
	{
		// The ad view is found in the help layout, so this relies on setContentView having already
		// run in onCreate.
		moPubView = (MoPubView)findViewById(R.id.adview);
		setAdView(moPubView);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Main.m_ActivityRunning = "HELP";
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// super.onBackPressed finishes the activity, but onPause runs later, so this flag is still
		// read there and suppresses the quit event.
		m_IsLeaving = false;
		Intent kIntent = new Intent(this, Main.class);
		kIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(kIntent);
	}
    
    @Override
    protected void onPause()
    {
    	super.onPause();
		if (m_IsLeaving)
			FlurryAgent.logEvent("QUIT_HELP");
    }
}
