/*
 * Stand-in for the MoPub interstitial: an ad service that can't be reached here. No ad network
 * answers, so a load tells its listener that it failed and the interstitial is never ready.
 */
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial
{
	private InterstitialAdListener m_Listener = null;

	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	/**
	 * Both arguments are ignored, unlike MoPub, which keeps them to request ads.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId)
	{
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		m_Listener = listener;
	}

	public void load()
	{
		if(m_Listener != null) m_Listener.onInterstitialFailed(this, MoPubErrorCode.NO_AD_NETWORK);
	}

	public boolean isReady()
	{
		return false;
	}

	/**
	 * Does nothing, whereas MoPub's show displays a loaded ad.
	 */
	public void show()
	{
	}

	public void destroy()
	{
		m_Listener = null;
	}
}
