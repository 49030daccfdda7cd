// Stand-in for react-native-firebase's crashlytics package: the Firebase SDKs it needs are not
// served here, and crash reports are not rebuilt, so, like the analytics stand-in, it brings no
// modules.
package io.invertase.firebase.fabric.crashlytics;

import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;

public class RNFirebaseCrashlyticsPackage extends RNFirebaseAnalyticsPackage {
}
