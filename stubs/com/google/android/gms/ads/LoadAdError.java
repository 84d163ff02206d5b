// Stand-in for the ad service (no real service here): ads never fill.
package com.google.android.gms.ads;

/**
 * Passed to onAdFailedToLoad by every load.
 */
public class LoadAdError {
}
