/*
 * Parcelable value that carries one pay URL to BrowsingActivity, with its stitching id, merchant
 * id and optional toolbar colour. It also holds two mutable flags: whether the browser was
 * launched and whether a new Intent arrived. The four strings are fixed at construction; only the
 * two flags change, through their setters. writeToParcel and the Parcel constructor use the same
 * order: four strings, then each flag as one byte.
 */
package com.amazon.android.apay.commonlibrary.browsinglib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The pay URL to open and the state of its browsing session, kept across recreation of
 * BrowsingActivity.
 */
public class BrowsingRequest implements Parcelable {
    /**
     * The stitching id tags every browsing metric and is sent as both the stitching-id and
     * request-id headers.
     */
    private final String stitchingId;
    private final String merchantId;
    private final String payUrl;
    /**
     * May be null, in which case CustomTabsBrowsingStrategy uses a white toolbar.
     */
    private final String customTabToolbarColor;
    private boolean browserLaunched;
    private boolean newIntentCalled;

    public BrowsingRequest(String stitchingId, String merchantId, String payUrl, String customTabToolbarColor) {
        this.stitchingId = stitchingId;
        this.merchantId = merchantId;
        this.payUrl = payUrl;
        this.customTabToolbarColor = customTabToolbarColor;
    }

    protected BrowsingRequest(Parcel in) {
        stitchingId = in.readString();
        merchantId = in.readString();
        payUrl = in.readString();
        customTabToolbarColor = in.readString();
        // Any nonzero byte reads as true; writeToParcel only writes 0 or 1.
        browserLaunched = in.readByte() != 0;
        newIntentCalled = in.readByte() != 0;
    }

    public String getStitchingId() {
        return stitchingId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getCustomTabToolbarColor() {
        return customTabToolbarColor;
    }

    public boolean isBrowserLaunched() {
        return browserLaunched;
    }

    public void setIsBrowserLaunched(boolean browserLaunched) {
        this.browserLaunched = browserLaunched;
    }

    public boolean isNewIntentCalled() {
        return newIntentCalled;
    }

    public void setIsNewIntentCalled(boolean newIntentCalled) {
        this.newIntentCalled = newIntentCalled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stitchingId);
        dest.writeString(merchantId);
        dest.writeString(payUrl);
        dest.writeString(customTabToolbarColor);
        dest.writeByte((byte) (browserLaunched ? 1 : 0));
        dest.writeByte((byte) (newIntentCalled ? 1 : 0));
    }

    public static final Creator<BrowsingRequest> CREATOR = new Creator<BrowsingRequest>() {
        @Override
        public BrowsingRequest createFromParcel(Parcel in) {
            return new BrowsingRequest(in);
        }

        @Override
        public BrowsingRequest[] newArray(int size) {
            return new BrowsingRequest[size];
        }
    };
}
