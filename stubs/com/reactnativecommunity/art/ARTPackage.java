// Stand-in for the React Native package ARTPackage (ART vector drawing views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.reactnativecommunity.art;

import com.lanravo.standin.NoModulesPackage;

public class ARTPackage extends NoModulesPackage {
}
