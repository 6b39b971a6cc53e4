/*
 * Holds four ad unit id strings as compile-time constants, a standard and an HD variant for banner
 * and interstitial ads.
 */
package com.seltadex.scannerretinien;

/**
 * Ad unit ids
 */
public class Constants
{
	/** Ad */
	public static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
	public static final String BANNER_HD = "YOUR_BANNER_HD_AD_UNIT_ID";
	public static final String INTERSITITAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static final String INTERSITITAL_HD = "YOUR_INTERSTITIAL_HD_AD_UNIT_ID";
}
