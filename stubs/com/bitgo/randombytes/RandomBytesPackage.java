// Stand-in for the React Native package RandomBytesPackage (random bytes for JavaScript), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.bitgo.randombytes;

import com.lanravo.standin.NoModulesPackage;

public class RandomBytesPackage extends NoModulesPackage {
}
