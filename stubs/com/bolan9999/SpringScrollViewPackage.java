// Stand-in for the React Native package SpringScrollViewPackage (spring scroll views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.bolan9999;

import com.lanravo.standin.NoModulesPackage;

public class SpringScrollViewPackage extends NoModulesPackage {
}
