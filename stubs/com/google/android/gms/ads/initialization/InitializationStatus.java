// Stand-in for the Google Mobile Ads SDK, which is not served here: no ads are fetched.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; the SDK's status also maps each adapter's state.
 */
public class InitializationStatus {
}
