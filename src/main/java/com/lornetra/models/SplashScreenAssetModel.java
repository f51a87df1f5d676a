/*
 * Gson-mapped description of one splash-screen image: its url, width and height, a position label
 * and a localPath. Each field binds to the JSON key in its annotation, so localPath is also read
 * from and written to JSON like the others.
 */
package com.lornetra.models;

import com.google.gson.annotations.SerializedName;

public class SplashScreenAssetModel {

    /**
     * No accessor reads or sets url; only Gson and toString touch it.
     */
    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    /**
     * Width and height are primitive ints, so they stay 0 when the JSON omits them.
     */
    @SerializedName("height")
    private int height;

    @SerializedName("splashScreenImageAssetPosition")
    private String splashScreenImageAssetPosition;

    @SerializedName("localPath")
    private String localPath;

    public final int getHeight() {
        return this.height;
    }

    public final String getLocalPath() {
        return this.localPath;
    }

    public final String getSplashScreenImageAssetPosition() {
        return this.splashScreenImageAssetPosition;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final void setSplashScreenImageAssetPosition(String splashScreenImageAssetPosition) {
        this.splashScreenImageAssetPosition = splashScreenImageAssetPosition;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    @Override
    public final String toString() {
        return "SplashScreenAssetModel{" +
                "url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", position='" + splashScreenImageAssetPosition + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
