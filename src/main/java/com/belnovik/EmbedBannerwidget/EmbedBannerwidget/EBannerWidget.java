/*
 * A LinearLayout that, given a banner id, adds an embed view built on the current activity of its
 * React context.
 */
package com.belnovik.EmbedBannerwidget.EmbedBannerwidget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.symeto.sdk.entrypoints.CGEmbedView;
import com.facebook.react.uimanager.ThemedReactContext;

public class EBannerWidget extends LinearLayout {

    public ThemedReactContext reactContext;
    public void setEBannerId(String Ebanner_id) {

        // reactContext must be assigned before this call; each call appends one more embed view.
        Activity currentactivity = reactContext.getCurrentActivity();

        addView(new CGEmbedView(currentactivity,Ebanner_id));
    }
    public EBannerWidget(Context context) {
        super(context);
    }


}
