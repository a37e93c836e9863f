// Stand-in for the React Native package RNCardIOPackage (card.io card scanning), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
// It is a payment package: no payment can be made or reported through it here.
package com.cardio;

import com.lanravo.standin.NoModulesPackage;

public class RNCardIOPackage extends NoModulesPackage {
}
