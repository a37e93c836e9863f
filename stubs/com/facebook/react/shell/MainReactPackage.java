// Stand-in for the React Native host, which is not in this project: it runs no JavaScript here.
// The host's own package of standard modules and views serves only JavaScript, so it has none here.
package com.facebook.react.shell;

import com.lanravo.standin.NoModulesPackage;

public class MainReactPackage extends NoModulesPackage {
}
