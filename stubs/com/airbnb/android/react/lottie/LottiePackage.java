// Stand-in for the React Native package LottiePackage (Lottie animation views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.airbnb.android.react.lottie;

import com.lanravo.standin.NoModulesPackage;

public class LottiePackage extends NoModulesPackage {
}
