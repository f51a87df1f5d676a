// Stand-in: the symeto SDK's embedded banner view, an empty frame that keeps the banner id it was made for.
package com.symeto.sdk.entrypoints;

import android.app.Activity;
import android.widget.FrameLayout;

public class CGEmbedView extends FrameLayout {
    public final String bannerId;

    public CGEmbedView(Activity activity, String bannerId) {
        super(activity);
        this.bannerId = bannerId;
    }
}
