/*
 * Implemented by the custom-tabs and external-browser launchers; their failures surface as
 * AmazonPayError for BrowsingManager to handle.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.browsing;

import com.amazon.android.apay.commonlibrary.browsinglib.model.BrowsingRequest;

/**
 * A way to open a BrowsingRequest's pay URL.
 */
public interface BrowsingStrategy {
    void launch(BrowsingRequest browsingRequest);
}
