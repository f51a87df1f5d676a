/*
 * Gson-mapped campaign record holding a name, visibility, image asset list, start and end values,
 * duration and background color, accessed through final getters and setters. Start and end bind to
 * the JSON keys "startDateInEpoch" and "endDateInEpoch" rather than the field names. Renaming the
 * Java fields keeps parsing intact, but changing those annotations stops existing payloads from
 * filling them.
 */
package com.lornetra.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CampaignDataModel {

    @SerializedName("name")
    private String name;

    /**
     * Has no getter or setter. Gson fills it, and toString is its only reader here.
     */
    @SerializedName("visibility")
    private String visibility;

    @SerializedName("imageAssets")
    private List<SplashScreenAssetModel> imageAssets;

    @SerializedName("startDateInEpoch")
    private long startDate;

    @SerializedName("endDateInEpoch")
    private long endDate;

    @SerializedName("duration")
    private long duration;

    @SerializedName("backgroundColor")
    private String backgroundColor;

    public final List<SplashScreenAssetModel> getImageAssets() {
        return this.imageAssets;
    }

    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getEndDate() {
        return this.endDate;
    }

    public final String getName() {
        return this.name;
    }

    public final long getStartDate() {
        return this.startDate;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show up here.
     */
    public final void setImageAssets(ArrayList imageAssets) {
        this.imageAssets = imageAssets;
    }

    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    @Override
    public final String toString() {
        // Quotes name and visibility but not backgroundColor. imageAssets prints through each
        // asset's own toString.
        return "CampaignDataModel{" +
                "name='" + name + '\'' +
                ", visibility='" + visibility + '\'' +
                ", assets=" + imageAssets +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", duration=" + duration +
                ", backgroundColor=" + backgroundColor +
                '}';
    }
}
