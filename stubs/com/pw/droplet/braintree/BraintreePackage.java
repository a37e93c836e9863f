// Stand-in for the React Native package BraintreePackage (Braintree payments), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
// It is a payment package: no payment can be made or reported through it here.
package com.pw.droplet.braintree;

import com.lanravo.standin.NoModulesPackage;

public class BraintreePackage extends NoModulesPackage {
}
