// Stand-in for the React Native package ImagePickerPackage (the image picker), which is not in this project. It
// serves only the JavaScript UI, which does not run here, so it has no native modules or view
// managers.
package com.imagepicker;

import com.lanravo.standin.NoModulesPackage;

public class ImagePickerPackage extends NoModulesPackage {
}
