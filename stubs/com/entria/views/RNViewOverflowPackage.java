// Stand-in for the React Native package RNViewOverflowPackage (overflow views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.entria.views;

import com.lanravo.standin.NoModulesPackage;

public class RNViewOverflowPackage extends NoModulesPackage {
}
