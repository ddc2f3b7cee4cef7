package com.reactnative.ivpusic.imagepicker;

import com.facebook.react.shell.MainReactPackage;

/** Stand-in for the React package of the image picker: its modules and views serve JavaScript,
 * which does not run here, so like the core package's stand-in it registers none. */
public class PickerPackage extends MainReactPackage {
}
