// Stand-in for the React Native package ReactVideoPackage (video views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.brentvatne.react;

import com.lanravo.standin.NoModulesPackage;

public class ReactVideoPackage extends NoModulesPackage {
}
