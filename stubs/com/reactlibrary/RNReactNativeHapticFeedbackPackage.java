// Stand-in for the React Native package RNReactNativeHapticFeedbackPackage (haptic feedback), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.reactlibrary;

import com.lanravo.standin.NoModulesPackage;

public class RNReactNativeHapticFeedbackPackage extends NoModulesPackage {
}
