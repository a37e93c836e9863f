// Stand-in for the React Native package AsyncStoragePackage (JavaScript key-value storage), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.reactnativecommunity.asyncstorage;

import com.lanravo.standin.NoModulesPackage;

public class AsyncStoragePackage extends NoModulesPackage {
}
