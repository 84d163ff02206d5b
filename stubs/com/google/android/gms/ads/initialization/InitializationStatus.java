// Stand-in for the ad service (no real service here): ads never fill.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
