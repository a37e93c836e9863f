/*
 * Stand-in for the ad service's web view activity (com.applovin.sdk.AppLovinWebViewActivity).
 * The ad stand-ins open no pages, so nothing starts this plain activity; the SDK only names it.
 */
package com.applovin.sdk;

import android.app.Activity;

public class AppLovinWebViewActivity extends Activity {
}
