// Stand-in: the key under which an ad request carries the ad server's own extras.
package com.google.ads.mediation.admob;

/**
 * Empty, unlike the ads SDK's mediation adapter; only its class object is of use here.
 */
public final class AdMobAdapter {}
