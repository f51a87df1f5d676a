// Stand-in: the Ixtelin core's network callback.
package com.ixtelin.androidsdk.core.utils.network;

public interface IxtelinNetworkCallback {
    void onComplete(NetworkResponse response);
}
