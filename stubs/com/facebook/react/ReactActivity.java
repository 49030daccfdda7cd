// Stand-in for React Native's ReactActivity, the activity that shows the JavaScript app. React
// Native does not run on the JVM: when created, it starts the JavaScript app through the
// application's ReactNativeHost unless it has started already, as React Native's own activity
// does through its root view.
package com.facebook.react;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactInstanceManager manager = ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
        if (manager.getCurrentReactContext() == null) {
            Log.i("ReactNative", "Running \"" + getMainComponentName() + "\"");
            manager.createReactContextInBackground();
        }
    }
}
