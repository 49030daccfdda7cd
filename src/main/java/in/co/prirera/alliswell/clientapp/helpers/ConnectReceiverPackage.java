/*
 * Gives React Native a single ConnectReceiver module bound to the supplied application context,
 * and no view managers.
 */
package in.co.prirera.alliswell.clientapp.helpers;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ConnectReceiverPackage implements ReactPackage {
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A new module is built on each call, so each React context gets its own instance with its
        // own context.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ConnectReceiver(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
