// Stand-in for the React Native package RNCWebViewPackage (web views), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.reactnativecommunity.webview;

import com.lanravo.standin.NoModulesPackage;

public class RNCWebViewPackage extends NoModulesPackage {
}
