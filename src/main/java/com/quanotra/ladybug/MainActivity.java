package com.quanotra.ladybug;

/**
 * Holds the ad-consent status that the ad requests are built from. No consent service runs here,
 * so the status stays non-personalized.
 */
public class MainActivity {

    public static String EU_STATUS = "NON_PERSONALIZED";
}
