// Stand-in for React Native's DeviceEventManagerModule: the JavaScript event emitter it names.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
