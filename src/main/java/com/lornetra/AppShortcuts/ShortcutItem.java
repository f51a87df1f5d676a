/*
 * Holds one launcher shortcut item and converts it between JS maps, PersistableBundle intent
 * extras and copies. The @SerializedName names match the field names for Gson. The bundle and
 * WritableMap forms carry type, title, icon and a nested userInfo but never localPath, so the
 * image path survives only in memory.
 */
package com.lornetra.AppShortcuts;

import android.os.PersistableBundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.annotations.SerializedName;

class ShortcutItem {
    @SerializedName("type")
    String type;
    @SerializedName("title")
    String title;
    @SerializedName("icon")
    String icon;
    @SerializedName("localPath")
    public String localPath;
    @SerializedName("userInfo")
    UserInfo userInfo;

    public ShortcutItem() {
    }

    public ShortcutItem(String localPath, String type, String title, String icon, UserInfo userInfo) {
        this.localPath = localPath;
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.userInfo = userInfo;
    }

    /**
     * Strings are shared, and userInfo gets its own copy, so changing the copy's URL never touches
     * the source. A null userInfo stays null.
     */
    static public ShortcutItem copyOf(ShortcutItem source) {
        ShortcutItem objectClone = new ShortcutItem();

        objectClone.type = source.type;
        objectClone.title = source.title;
        objectClone.icon = source.icon;
        objectClone.localPath = source.localPath;

        if (source.userInfo != null) {
            objectClone.userInfo = UserInfo.copyOf(source.userInfo);
        }

        return objectClone;
    }

    /**
     * localPath is not in the bundle and stays null. userInfo is rebuilt from the nested
     * "userInfo" bundle that toBundle writes.
     */
    public static ShortcutItem fromBundle(PersistableBundle data) {
        ShortcutItem shortcutItem = new ShortcutItem();

        shortcutItem.type = data.getString("type");
        shortcutItem.title = data.getString("title");
        shortcutItem.icon = data.getString("icon");

        PersistableBundle userInfoBundle = data.getPersistableBundle("userInfo");
        shortcutItem.userInfo = UserInfo.fromBundle(userInfoBundle);

        return shortcutItem;
    }

    /**
     * Requires a non-null userInfo, which setShortcutItems guarantees by skipping items without
     * one before calling this.
     */
    public PersistableBundle toBundle() {
        PersistableBundle data = new PersistableBundle();
        data.putString("type", this.type);
        data.putString("title", this.title);
        data.putString("icon", this.icon);
        data.putPersistableBundle("userInfo", this.userInfo.toBundle());

        return data;
    }

    /**
     * Produces the map that JS receives from popInitialAction and the "quickActionShortcut" event,
     * and it also needs a non-null userInfo.
     */
    public WritableMap toWritableMap() {
        WritableMap data = Arguments.createMap();
        data.putString("type", this.type);
        data.putString("title", this.title);
        data.putString("icon", this.icon);
        data.putMap("userInfo", this.userInfo.toWritableMap());

        return data;
    }
}
