/*
 * Plain enum with six constants and no fields or behaviour beyond their identity and order.
 */
package com.fenrelor.snapdownloader.app.core.ad;

/**
 * Kind of an ad placement: the app-wide switch, the three banner sizes, an interstitial, or an
 * entry that names none of them.
 */
public enum AdType {
    APP,
    BANNER_NORMAL,
    BANNER_SMART,
    BANNER_LARGE,
    INTER,
    ERR
}
