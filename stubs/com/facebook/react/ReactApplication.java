// Stand-in for React Native, the engine that hosts this app: it does not run on the JVM (its
// SoLoader and JavaScript engines are Android .so files). Only what the app calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
