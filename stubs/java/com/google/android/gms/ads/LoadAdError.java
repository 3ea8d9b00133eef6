// Stand-in for the ad service's LoadAdError, the reason a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
}
