// Stand-in for the Baidu AppX interstitial ad: the app only declares fields of this type.
package com.baidu.appx;

public class BDInterstitialAd {
}
