// Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x, not served): a mediation adapter's
// state; the stand-in has no adapters.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
