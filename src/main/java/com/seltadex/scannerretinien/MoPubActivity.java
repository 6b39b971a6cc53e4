/*
 * Base activity that gives subclasses a banner and an interstitial ad. On every start, the
 * subclass hands over its banner view through initAdView and setAdView. The banner unit ID is then
 * chosen by screen size, and the banner loads with this activity as its listener. The interstitial
 * is built only when asked for, and it shows itself as soon as it has loaded. onStop destroys the
 * interstitial, and onDestroy destroys both ads.
 */
package com.seltadex.scannerretinien;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.elritor.scannerretinien.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public abstract class MoPubActivity extends Activity implements MoPubView.BannerAdListener
{
	private static final String TAG = "MoPubActivity";

	private MoPubView								adView	= null;
	private MoPubInterstitial						interstitial = null;
	
	/**
	 * Creates a new interstitial, replacing any earlier one in the field, and starts its load.
	 * Display follows from the loaded callback, not from here.
	 */
	protected void loadInterstitial()
	{
		Log.i(TAG, "load interstitial");
		initInterstitial();
		interstitial.load();
	}
	
	public void initInterstitial()
	{
		Log.i(TAG, "init interstitial");
		String interstitialId;
		if(isTablet(this))
		{
			interstitialId = getString(R.mopub.mopub_interstitial_hd); 
		}
		else
		{
			interstitialId = getString(R.mopub.mopub_interstitial);
		}
		interstitial = new MoPubInterstitial(this, interstitialId);
		
		interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener()
		{

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial)
			{
				Log.i(TAG, "onInterstitialShown");
			}

			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial)
			{
				Log.i("onInterstitialLoaded", interstitial.toString());
				// Showing the ad straight from the load callback means callers never need to call
				// displayInterstitial themselves.
				displayInterstitial();
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
			{
				Log.e("onInterstitialFailed", errorCode.name());
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial ad)
			{
				Log.i(TAG, "onInterstitialDismissed");
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial ad)
			{
				Log.i(TAG, "onInterstitialClicked");
			}
		});
	}
	
	/**
	 * initInterstitial must have run first, because the field is used with no null check. show is
	 * skipped while the ad is not ready.
	 */
	public void displayInterstitial()
	{
		Log.i(TAG, "display interstitial is ready:" + interstitial.isReady());
		if(interstitial.isReady())
		{
			interstitial.show();
		}
	}

	public abstract void initAdView();

	public void setAdView(MoPubView _mopubView)
	{
		adView = _mopubView;
	}

	private void showAd()
	{
		Log.i(TAG, "show ad called");
		// The listener is set again before each load, so the onBanner callbacks report on this
		// load.
		adView.setBannerAdListener(this);
		adView.loadAd();
	}
	
	/**
	 * Keeps only the size bits of screenLayout. Both large and xlarge are at or above
	 * SCREENLAYOUT_SIZE_LARGE and count as a tablet; small, normal and undefined do not.
	 */
	public boolean isTablet(Context context) 
	{
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onBannerClicked(MoPubView banner)
	{
		Log.i(TAG, "onBannerClicked()");
	}

	@Override
	public void onBannerCollapsed(MoPubView banner)
	{
		Log.i(TAG, "onBannerCollapsed()");
	}

	@Override
	public void onBannerExpanded(MoPubView banner)
	{
		Log.i(TAG, "onBannerExpanded()");
	}

	@Override
	public void onBannerFailed(MoPubView view, MoPubErrorCode error)
	{
		Log.e(TAG, "onBannerFailed()" + error.toString());
	}

	@Override
	public void onBannerLoaded(MoPubView banner)
	{
		Log.i(TAG, "onBannerLoaded()");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// initAdView must call setAdView with a real view, because adView is used right after
		// this. The unit ID is chosen again on every start.
		initAdView();
		if(isTablet(this))
		{
			adView.setAdUnitId(getString(R.mopub.mopub_banner_hd));
		}
		else
		{
			adView.setAdUnitId(getString(R.mopub.mopub_banner));
		}

		showAd();
	}

	@Override
	protected void onStop()
	{
		// adView stays whole for the next onStart, which loads into it again; onDestroy destroys it.
		// The interstitial is checked because it exists only once loadInterstitial or
		// initInterstitial has run.
		if(interstitial != null)
		{
			interstitial.destroy();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		if(adView != null)
		{
			adView.destroy();
		}
		if(interstitial != null)
		{
			interstitial.destroy();
		}
		super.onDestroy();
	}
}
