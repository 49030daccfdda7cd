// Stand-in for React Native's SoLoader, the loader of its Android .so files: on the JVM no native
// library of React Native can load, so there is nothing to set up.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
