/*
 * Stand-in for the MoPub banner view: an ad service that can't be reached here. No ad network
 * answers, so every load tells its listener that it failed, and the view stays empty. A destroyed
 * view loads nothing more.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout
{
	private String				m_AdUnitId	= null;
	private BannerAdListener	m_Listener	= null;
	private boolean				m_Destroyed	= false;

	public interface BannerAdListener
	{
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	public MoPubView(Context context)
	{
		super(context);
	}

	public MoPubView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId)
	{
		m_AdUnitId = adUnitId;
	}

	public String getAdUnitId()
	{
		return m_AdUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener)
	{
		m_Listener = listener;
	}

	public void loadAd()
	{
		// The failure is reported at once, inside loadAd, whereas MoPub reports it later, after
		// its network request.
		if(m_Listener != null && !m_Destroyed) m_Listener.onBannerFailed(this, MoPubErrorCode.NO_AD_NETWORK);
	}

	public void destroy()
	{
		m_Listener = null;
		m_Destroyed = true;
	}
}
