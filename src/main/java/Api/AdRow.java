/*
 * Mutable holder pairing an ad object and its view with a loaded flag that starts false.
 */
package Api;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;

public class AdRow {
	public NativeAd nativeAd;
	public NativeExpressAdView nativeAppInstallAdView;
	public boolean loaded = false;
}
