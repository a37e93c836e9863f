// Stand-in for the React Native package FastImageViewPackage (cached image views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.dylanvann.fastimage;

import com.lanravo.standin.NoModulesPackage;

public class FastImageViewPackage extends NoModulesPackage {
}
