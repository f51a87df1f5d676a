/*
 * Finds the splash-screen campaign to show now, from one of two layouts kept in shared
 * preferences: flat "splashScreen_*" keys, or a JSON array under "splashScreenCampaigns" parsed
 * with Gson. Each reader accepts a campaign only when the current time in seconds falls inside its
 * start and end dates and every image asset's local path is an existing regular file. Otherwise it
 * returns null, logging through Timber and reporting problems through Utils.reportException.
 * Callers must assign preferences first, because with it null both methods return null.
 */
package com.lornetra.DynamicSplashScreen;

import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.lornetra.Utils;
import com.lornetra.models.CampaignDataModel;
import com.lornetra.models.SplashScreenAssetModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import timber.log.Timber;

public class ActiveCampaign {

    public enum AssetPositions {
        BACKGROUND_IMAGE,
        CENTER_IMAGE,
        TOP_IMAGE,
        BOTTOM_IMAGE
    }

    /**
     * Public and not set by any constructor here, so callers assign it before reading.
     */
    public SharedPreferences preferences;

    /**
     * Retrieves the active campaign using the SharedPreferences flat key structure.
     *
     * @return CampaignDataModel for the active campaign, or null if none
     */
    public final CampaignDataModel getActiveCampaignFromFlatKeys() {
        try {
            if (preferences == null) {
                return null;
            }

            // A missing or empty name means no flat-key campaign is stored.
            String name = preferences.getString("splashScreen_name", null);
            if (name == null || name.isEmpty()) {
                Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromFlatKeys: no campaign name found");
                return null;
            }

            // Dates are seconds, compared with currentTimeMillis divided by 1000. With both keys
            // absent the window is [0, 0], so any real time is past the end and null is returned.
            // Non-numeric text throws and ends in the outer catch.
            long startDate = Long.parseLong(
                    preferences.getString("splashScreen_startDate", "0"));
            long endDate = Long.parseLong(
                    preferences.getString("splashScreen_endDate", "0"));

            long currentTime = System.currentTimeMillis() / 1000L;

            // Both bounds are inclusive: with start 100 and end 200, a time of 200 passes and 201
            // fails.
            if (currentTime < startDate || currentTime > endDate) {
                return null;
            }

            int assetCount = Integer.parseInt(
                    preferences.getString("splashScreen_assetCount", "0"));

            if (assetCount == 0) {
                Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromFlatKeys: campaign '" + name + "' has no assets");
                return null;
            }

            ArrayList<SplashScreenAssetModel> assets = new ArrayList<>();

            // Asset keys are indexed from 0, so for i = 2 the position is read from
            // "splashScreen_asset_2_position".
            for (int i = 0; i < assetCount; i++) {
                String assetPosition = preferences.getString(
                        "splashScreen_asset_" + i + "_position", null);
                String localPath = preferences.getString(
                        "splashScreen_asset_" + i + "_localPath", null);

                // One incomplete asset rejects the whole campaign rather than being skipped.
                if (assetPosition == null || localPath == null) {
                    Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromFlatKeys: missing position or localPath for asset %s", i);
                    return null;
                }

                boolean isAssetAvailable = false;
                // Any exception while checking the file leaves isAssetAvailable false, which is
                // handled as a missing asset.
                try {
                    File file = new File(localPath);
                    isAssetAvailable = file.exists() && !file.isDirectory();
                } catch (Exception ignored) {
                }

                if (!isAssetAvailable) {
                    Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromFlatKeys: asset file missing for position %s", assetPosition);
                    Utils.reportException(new Exception("SplashScreenV2: flat key asset file not available"));
                    return null;
                }

                SplashScreenAssetModel asset = new SplashScreenAssetModel();
                asset.setSplashScreenImageAssetPosition(assetPosition);
                asset.setLocalPath(localPath);
                // Width and height fall back to 0 when their keys are absent.
                asset.setWidth(Integer.parseInt(preferences.getString(
                        "splashScreen_asset_" + i + "_width", "0")));
                asset.setHeight(Integer.parseInt(preferences.getString(
                        "splashScreen_asset_" + i + "_height", "0")));

                assets.add(asset);
            }

            CampaignDataModel campaignData = new CampaignDataModel();
            campaignData.setName(name);
            campaignData.setStartDate(startDate);
            campaignData.setEndDate(endDate);
            // Duration defaults to 0 and background color to "" when their keys are absent.
            campaignData.setDuration(Long.parseLong(
                    preferences.getString("splashScreen_duration", "0")));
            campaignData.setBackgroundColor(
                    preferences.getString("splashScreen_bgColor", ""));
            campaignData.setImageAssets(assets);

            return campaignData;

        } catch (Exception e) {
            Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromFlatKeys: exception - %s", e.getMessage());
            Utils.reportException(e);
            return null;
        }
    }

    /**
     * Retrieves the active campaign from the JSON string in SharedPreferences.
     *
     * @return CampaignDataModel for the active campaign, or null if none
     */
    public final CampaignDataModel getActiveCampaignFromJson() {
        try {
            // The inner catch reports a failed read and leaves jsonArr null, so the method falls
            // through to return null.
            String jsonArr = null;
            try {
                if (this.preferences != null) {
                    jsonArr = this.preferences.getString("splashScreenCampaigns", null);
                }
            } catch (Exception e) {
                Utils.reportException(e);
            }

            if (jsonArr != null) {
                ArrayList<CampaignDataModel> splashScreenArr = new ArrayList<>();
                try {
                    Type type = new TypeToken<ArrayList<CampaignDataModel>>() {
                    }.getType();
                    // If parsing throws, the empty list created above is kept and the loop below
                    // does nothing.
                    splashScreenArr = Utils.getGson().fromJson(jsonArr, type);
                } catch (Exception e) {
                    Utils.reportException(e);
                }

                // Campaigns are tried in array order, and the first one inside its time window
                // decides the result; later ones are never examined.
                for (CampaignDataModel campaignData : splashScreenArr) {
                    if (campaignData == null) {
                        continue;
                    }

                    // An exception from the date getters leaves isTimeBound false, so that
                    // campaign is skipped.
                    boolean isTimeBound = false;
                    try {
                        long currentTime = System.currentTimeMillis() / 1000L;
                        long startDate = campaignData.getStartDate();
                        long endDate = campaignData.getEndDate();
                        isTimeBound = currentTime >= startDate && currentTime <= endDate;
                    } catch (Exception ignored) {
                    }

                    if (!isTimeBound) {
                        continue;
                    }

                    // A missing file in the first in-window campaign returns null at once instead
                    // of moving on to the next campaign.
                    for (SplashScreenAssetModel asset : campaignData.getImageAssets()) {
                        String assetPath = asset.getLocalPath();
                        boolean isAssetAvailable = false;
                        try {
                            File file = new File(assetPath);
                            isAssetAvailable = file.exists() && !file.isDirectory();
                        } catch (Exception ignored) {
                        }

                        if (!isAssetAvailable) {
                            Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromJson: asset file missing for position %s", asset.getSplashScreenImageAssetPosition());
                            Utils.reportException(new Exception("SplashScreenV2: after caching file is not available"));
                            return null;
                        }
                    }

                    return campaignData;
                }
            }

        } catch (Exception e) {
            Timber.tag("SplashScreen").w("[SPLASH] getActiveCampaignFromJson: exception - %s", e.getMessage());
            Utils.reportException(e);
        }

        // Reached when there are no preferences, no stored JSON, no campaign inside its window, or
        // after an exception.
        return null;
    }
}
