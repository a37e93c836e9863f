/*
 * Stand-in for the ad service's full-screen ad activity (com.applovin.adview.AppLovinFullscreenActivity).
 * The ad stand-ins show nothing, so nothing starts this plain activity; the SDK only names it.
 */
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
