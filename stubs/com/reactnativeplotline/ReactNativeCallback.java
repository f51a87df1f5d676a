// Stand-in: the callback type of the insights SDK's React Native plugin (npm package, not on Maven).
package com.reactnativeplotline;

public interface ReactNativeCallback {
    void onCallback();
}
