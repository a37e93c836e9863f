/*
 * Stand-in for the ad service's configuration (com.applovin.sdk.AppLovinSdkConfiguration), which
 * the service's servers would fill in at start-up; here it carries nothing.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
