/*
 * Switches the launcher icon by enabling one activity alias and disabling the others through
 * PackageManager, and records the chosen campaign in shared preferences. resetToMainIcon and
 * activateCampaign run the same guards in order: the screen stored under "currentScreenInView"
 * must be in allowedScreens, no blocked term may occur in Utils.defaultText, and the target alias
 * must not already be enabled. Only then do they write preferences and call enableAlias before
 * disableOtherAliases. Because of that order, the target is already on when the rest are turned
 * off.
 */
package com.lornetra.DynamicAppIcon;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lornetra.Utils;

import java.util.Arrays;
import java.util.Objects;

public class DynamicAppIconController {
  public enum ACTIVITY_STATE {
    Enabled,
    Disabled
  }

  public final Context context;
  public final SharedPreferences preferences;
  /**
   * Short alias names, each turned into a component name by adding the fixed package prefix.
   * disableOtherAliases walks only this list, so an alias left out here is never switched off.
   */
  public final String[] activityAliases = {"MainActivity", "APP_ICON_CAMPAIGN_1","APP_ICON_CAMPAIGN_2"};
  /**
   * Accepted values of "currentScreenInView"; any other value, including the "" default when the
   * key is unset, stops both switching methods early.
   */
  public final String[] allowedScreens = {"Home", "CategoryList"};

  /**
   * Each entry is matched as a substring of Utils.defaultText, and a match stops both switching
   * methods; with no entries the check never blocks.
   */
  public final String[] blockedTerms = {};

  public DynamicAppIconController(Context context) {

    this.context = context;
    preferences = context.getSharedPreferences("Zepto", Context.MODE_PRIVATE);
  }

  /**
   * Disables every listed alias whose name differs from activeAppAlias, and leaves the active one
   * unchanged rather than enabling it. With "APP_ICON_CAMPAIGN_1", MainActivity and
   * APP_ICON_CAMPAIGN_2 are disabled; DONT_KILL_APP keeps the running process alive.
   */
  public final void disableOtherAliases(String activeAppAlias) {

    for (String alias : activityAliases) {
      if (!Objects.equals(alias, activeAppAlias)) {

        String aliasName = "com.lornetra." + alias;

        context
            .getPackageManager()
            .setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), aliasName),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
      }
    }
  }

  public final void enableAlias(String alias) {

    String aliasName = "com.lornetra." + alias;

    context
        .getPackageManager()
        .setComponentEnabledSetting(
            new ComponentName(context.getPackageName(), aliasName),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
  }

  /**
   * MainActivity also counts as Enabled in the DEFAULT state, while campaign aliases need an
   * explicit ENABLED setting; any name outside the switch reports Disabled.
   */
  public final ACTIVITY_STATE getAliasState(String alias) {

    String aliasName = "com.lornetra." + alias;
    int aliasState =
        context
            .getPackageManager()
            .getComponentEnabledSetting(new ComponentName(context.getPackageName(), aliasName));

    switch (alias) {
      case ("MainActivity"):
        if (Arrays
            .asList(
                new Integer[] {
                  PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                })
            .contains(aliasState)) {
          return ACTIVITY_STATE.Enabled;
        } else {
          return ACTIVITY_STATE.Disabled;
        }
      case ("APP_ICON_CAMPAIGN_1"):
      case ("APP_ICON_CAMPAIGN_2"):
        if (aliasState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
          return ACTIVITY_STATE.Enabled;
        } else {
          return ACTIVITY_STATE.Disabled;
        }
      default:
        return ACTIVITY_STATE.Disabled;
    }
  }

  public final void resetToMainIcon() {

    try {

      String currentScreenInView = preferences.getString("currentScreenInView", "");
      String jsonResponse = Utils.defaultText;

      if (!Arrays.asList(allowedScreens).contains(currentScreenInView)) {
        return;
      }

      boolean blocked = false;
      for (String term : blockedTerms) {
        if (jsonResponse.contains(term)) {
          blocked = true;
          break;
        }
      }

      if (blocked) {
        return;
      }

      // If the main icon is already showing, nothing is written and no component is touched.
      if (getAliasState("MainActivity").equals(ACTIVITY_STATE.Enabled)) {
        return;
      }

      // Each edit is committed synchronously, so both preference changes are stored before the
      // components switch.
      preferences.edit().remove("currentAppIconCampaign").commit();
      preferences
          .edit()
          .putString("shouldUpdateShortcutsOnAppIconUpdate", "false")
          .commit();

      enableAlias("MainActivity");
      disableOtherAliases("MainActivity");
    } catch (Exception e) {
    }
  }

  /**
   * alias is the name stored as the current campaign, and activityAlias is the component actually
   * switched, so the two may differ.
   */
  public final void activateCampaign(String alias, String activityAlias) {

    try {
      String currentScreenInView = preferences.getString("currentScreenInView", "");
      String jsonResponse = Utils.defaultText;

      if (!Arrays.asList(allowedScreens).contains(currentScreenInView)) {
        return;
      }

      boolean blocked = false;
      for (String term : blockedTerms) {
        if (jsonResponse.contains(term)) {
          blocked = true;
          break;
        }
      }

      if (blocked) {
        return;
      }

      // Re-activating an already enabled alias returns early without rewriting the preferences.
      if (getAliasState(activityAlias).equals(ACTIVITY_STATE.Enabled)) {
        return;
      }

      preferences.edit().putString("currentAppIconCampaign", alias).commit();
      preferences
          .edit()
          .putString("shouldUpdateShortcutsOnAppIconUpdate", "true")
          .commit();

      enableAlias(activityAlias);
      disableOtherAliases(activityAlias);
    } catch (Exception e) {
    }
  }
}
