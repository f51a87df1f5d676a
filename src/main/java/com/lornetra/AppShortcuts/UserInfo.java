/*
 * Wraps the URL a shortcut opens. It converts that URL to and from a PersistableBundle and a
 * WritableMap under the key "url", so it can travel inside a ShortcutItem's intent extra and reach
 * JavaScript.
 */
package com.lornetra.AppShortcuts;

import android.os.PersistableBundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.annotations.SerializedName;

class UserInfo {
    @SerializedName("url")
    private String url;

    public UserInfo() {
    }

    public UserInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null source gives a new UserInfo whose url is null instead of throwing.
     */
    static public UserInfo copyOf(UserInfo source) {
        UserInfo objectClone = new UserInfo();
        if (source != null) {
            objectClone.url = source.url;
        }

        return objectClone;
    }

    /**
     * Expects a non-null bundle, and a missing "url" key leaves url null.
     */
    public static UserInfo fromBundle(PersistableBundle data) {
        UserInfo userInfo = new UserInfo();

        userInfo.url = data.getString("url");

        return userInfo;
    }

    public PersistableBundle toBundle() {
        PersistableBundle data = new PersistableBundle();
        data.putString("url", this.url);
        return data;
    }

    public WritableMap toWritableMap() {
        WritableMap data = Arguments.createMap();
        data.putString("url", this.url);

        return data;
    }
}
