// Stand-in: the symeto SDK's result listener.
package com.symeto.sdk.Interface;

public interface DataListner {
    void onSuccess();

    void onFailure(String message);
}
