// Stand-in for React Native's ViewManager: native views for JavaScript; this app has none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
