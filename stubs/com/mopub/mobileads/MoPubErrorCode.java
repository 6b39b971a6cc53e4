/*
 * Stand-in for MoPub's error codes: the one reason a load fails here.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode
{
	/**
	 * MoPub's own enum has many more codes.
	 */
	NO_AD_NETWORK
}
