/*
 * Stand-in for the ad network's mediation adapter class; it only names the network whose extras
 * an ad request carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
