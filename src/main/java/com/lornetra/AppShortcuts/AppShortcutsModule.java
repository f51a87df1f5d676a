/*
 * Bridges Android launcher shortcuts to JavaScript as the module "ReactAppShortcuts".
 * setShortcutItems turns JS item maps into ShortcutItem objects, decodes each item's local image
 * into an icon and publishes the set as dynamic shortcuts. Every shortcut intent carries the item
 * as a PersistableBundle extra under SHORTCUT_ITEM. popInitialAction reads that extra back from
 * the launching intent, and the activity listener registered in the constructor emits it as a
 * "quickActionShortcut" event when a new intent arrives. Everything here needs API 25 (N_MR1),
 * where ShortcutManager first appears.
 */
package com.lornetra.AppShortcuts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.graphics.drawable.IconCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lornetra.Utils;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

@ReactModule(name = "ReactAppShortcuts")
class AppShortcutsModule extends ReactContextBaseJavaModule {

    static final String REACT_NAME = "ReactAppShortcuts";
    private static final String SHORTCUT_ITEM = "SHORTCUT_ITEM";

    /**
     * Always resolves with null, including when nothing is published or publishing fails, so JS
     * learns of no errors from the promise.
     */
    @ReactMethod
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void setShortcutItems(ReadableArray shortcutItems, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.resolve(null);
            return;
        }
        // Parsing stops at the first malformed entry and keeps the entries before it, so items may
        // be shorter than the JS array.
        ArrayList<ShortcutItem> items = convertReableArrayToArrayList(shortcutItems);
        if (!isShortcutSupported() || items == null || items.isEmpty()) {
            promise.resolve(null);
            return;
        }

        ReactApplicationContext context = getReactApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Zepto", Context.MODE_PRIVATE);
        ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i+= 1) {
            // The copy supplies the title and the bundle placed in the intent, while refItem is
            // used only for the file and URL checks.
            final ShortcutItem item = ShortcutItem.copyOf(items.get(i));
            ShortcutItem refItem = items.get(i);
            // An item whose image file is missing is dropped rather than given a default icon.
            Boolean check = checkIfFileExists(refItem.localPath);
            if(!check){
                continue;
            }
            // The shortcut intent is built from this URL, so an item without one cannot be
            // launched and is skipped.
            if(refItem.userInfo ==null || refItem.userInfo.getUrl() ==null) continue;
            Bitmap bitmap = null;
            // Decode the image downsampled by a power of two when a side exceeds 1200 px
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(refItem.localPath, bounds);
                int outHeight = bounds.outHeight;
                // Picks inSampleSize as 2 raised to round(log2(maxSide / 1200)). For 3000 x 2000,
                // log(1200/3000)/log(0.5) is about 1.32, which rounds to 1, giving 2 and a decode
                // of about 1500 x 1000. Because it rounds to the nearest power rather than up, the
                // result can still exceed 1200 px.
                double sampleSize = outHeight <= 1200 && bounds.outWidth <= 1200 ? 1.0
                        : Math.pow(2.0,
                        (int) Math.round(Math.log((double) 1200 / Math.max(outHeight, bounds.outWidth))
                        / Math.log(0.5)));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = (int) sampleSize;
                bitmap = BitmapFactory.decodeFile(refItem.localPath, options);
            } catch (Exception e) {
                // decoding failed; the bitmap stays null
            }
            try{
                // Any exception while building the intent or shortcut is logged, and only that
                // item is left out.
                Intent fallbackActionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.userInfo.getUrl()));
                fallbackActionIntent.setPackage(activity.getPackageName());
                fallbackActionIntent.putExtra(SHORTCUT_ITEM, item.toBundle());
                // IDs come from the input index, so a skipped item leaves a gap, and a given
                // position always maps to the same ID.
                ShortcutInfo shortcutInfo =
                        new ShortcutInfo.Builder(context, "id" + i)
                                .setShortLabel(item.title)
                                .setLongLabel(item.title)
                                .setIcon(IconCompat.createWithBitmap(bitmap).toIcon())
                                .setIntent(fallbackActionIntent)
                                .build();
                shortcutInfos.add(shortcutInfo);
            } catch (Exception e) {
                Timber.tag("Error").d(e);
            }
        }
        // setDynamicShortcuts replaces all current dynamic shortcuts, so an empty result is not
        // published and the existing ones are left in place.
        if (!shortcutInfos.isEmpty()) {
            try{
                ShortcutManager shortcutManager = getReactApplicationContext().getSystemService(ShortcutManager.class);
                shortcutManager.setDynamicShortcuts(shortcutInfos);
                // The flag is written as the string "false" only after publishing succeeds, and
                // commit writes it synchronously.
                sharedPreferences.edit().putString("shouldUpdateShortcutsOnAppIconUpdate", "false").commit();
            }catch (Exception e) {
                Utils.reportException(e);
            }

        }
        promise.resolve(null);
    }

    /**
     * Expects each entry to hold a userInfo map with a url plus the localPath, type, title and
     * icon strings. Any exception is reported and ends the loop, and the partial list is returned.
     */
    public static ArrayList<ShortcutItem> convertReableArrayToArrayList(ReadableArray shortcutItemsArray) {
        ArrayList<ShortcutItem> shortcutItems = new ArrayList<>();
        try {
            for (int i = 0; i < shortcutItemsArray.size(); i++) {
                ReadableMap shortcutItemMap = shortcutItemsArray.getMap(i);
                ReadableMap userInfoMap = shortcutItemMap.getMap("userInfo");
                String url = userInfoMap.getString("url");
                UserInfo userInfo = new UserInfo(url);
                ShortcutItem shortcutItem = new ShortcutItem(
                        shortcutItemMap.getString("localPath"),
                        shortcutItemMap.getString("type"),
                        shortcutItemMap.getString("title"),
                        shortcutItemMap.getString("icon"),
                        userInfo
                );
                shortcutItems.add(shortcutItem);
            }
        } catch (Exception e) {
            Utils.reportException(e);
        }
        return shortcutItems;
    }

    /**
     * A null path makes the File constructor throw, and that case also returns false.
     */
    public static Boolean checkIfFileExists(String localPath) {
        try {
            boolean exists = (new File(localPath)).exists();
            if (!exists) return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public AppShortcutsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listener is registered for the module's whole life and forwards every new intent to
        // sendJSEvent. Activity results are ignored.
        reactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onNewIntent(Intent intent) {
                forwardNewIntent(AppShortcutsModule.this, intent);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

            }
        });
    }

    @Override
    public String getName() {
        return REACT_NAME;
    }

    private boolean isShortcutSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    /**
     * Follows the node-style (error, result) convention, passing a null error and the API-level
     * check.
     */
    @ReactMethod
    public void isSupported(Callback callback) {
        if (callback != null) {
            callback.invoke(null, isShortcutSupported());
        }
    }

    /**
     * Resolves null when there is no activity, no SHORTCUT_ITEM extra or no bundle. Otherwise it
     * resolves the decoded item, whose localPath is not restored. It does not remove the extra
     * from the intent.
     */
    @ReactMethod
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void popInitialAction(Promise promise) {
        try {
            Activity activity = getCurrentActivity();
            WritableMap shortcutItemMap = null;
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent != null && intent.hasExtra(SHORTCUT_ITEM)) {
                    PersistableBundle shortcutItemBundle = (PersistableBundle) intent.getExtras().getParcelable(SHORTCUT_ITEM);
                    shortcutItemMap = shortcutItemBundle == null ? null : ShortcutItem.fromBundle(shortcutItemBundle).toWritableMap();
                }
            }
            promise.resolve(shortcutItemMap);
        } catch (Exception e) {
            promise.reject(new JSApplicationIllegalArgumentException("AppShortcuts.popInitialAction error. " + e.getMessage()));
        }
    }

    @ReactMethod
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void clearShortcutItems() {
        // Below API 25 this does nothing.
        if (!isShortcutSupported()) return;
        getReactApplicationContext().getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
    }


    public static void forwardNewIntent(AppShortcutsModule context, Intent data) {
        context.sendJSEvent(data);
    }

    /**
     * Emits only for intents that carry a non-null shortcut bundle while shortcuts are supported.
     * Any failure is reported instead of being thrown back into the activity callback.
     */
    private void sendJSEvent(Intent intent) {
        try {
            if (intent != null &&
                    isShortcutSupported() &&
                    intent.hasExtra(SHORTCUT_ITEM)) {
                PersistableBundle shortcutItemBundle = (PersistableBundle) intent.getExtras().getParcelable(SHORTCUT_ITEM);
                ShortcutItem item = (shortcutItemBundle != null) ? (ShortcutItem.fromBundle(shortcutItemBundle)) : null;
                if (item != null) {
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("quickActionShortcut", item.toWritableMap());
                }

            }
        } catch (Exception e) {
            Utils.reportException(e);
        }
    }
}
