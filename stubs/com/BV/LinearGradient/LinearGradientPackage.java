// Stand-in for the React Native package LinearGradientPackage (linear-gradient views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.BV.LinearGradient;

import com.lanravo.standin.NoModulesPackage;

public class LinearGradientPackage extends NoModulesPackage {
}
