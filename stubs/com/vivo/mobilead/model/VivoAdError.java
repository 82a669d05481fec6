// Stand-in for vivo's ad SDK: the error of a banner or interstitial ad.
package com.vivo.mobilead.model;

public class VivoAdError {
}
