// Stand-in for the card.io module of the React Native package RNCardIOPackage (card scanning for
// payments), which is not in this project: no card is scanned or reported here.
package com.cardio;

import android.content.Intent;
import android.util.Log;

public class RNCardIOModule {
    public static void handleActivityResult(int requestCode, Intent data) {
        Log.i("RNCardIOModule", "activity result " + requestCode + ": no card (stand-in)");
    }
}
