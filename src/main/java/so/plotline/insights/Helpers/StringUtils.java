/*
 * Keeps the styling values as public static fields that any code may read or overwrite: hex color
 * strings, four element styles whose colors start as empty strings, a radius and button width
 * starting at zero, and four-slot float arrays starting all zero. isValidColor lets callers test a
 * color string before storing it, since Color.parseColor throws on text it cannot read.
 */
package so.plotline.insights.Helpers;

import android.graphics.Color;

import org.json.JSONObject;

import so.plotline.insights.Models.ElementStyle;

/**
 * The study styles in use; Plotline.setStudyStyles overrides them.
 */
public class StringUtils {
    public static String background = "#FFFFFF";
    public static String description = "#000000";
    public static String title = "#000000";
    public static String optionText = "#000000";
    public static String optionBackground = "#FFFFFF";
    public static String optionBorder = "#000000";
    public static String buttonBackground = "#000000";
    public static String buttonText = "#FFFFFF";
    public static String progressValue = "#000000";
    public static String progressBackground = "#E0E0E0";
    public static String asteriskColor = "#FF0000";
    public static String disabledButtonBackground = "#E0E0E0";
    public static String disabledButtonText = "#9E9E9E";

    /**
     * An empty JSONObject gives both colors of the style their empty-string default, so each of
     * these styles starts unset.
     */
    public static ElementStyle studyTitleStyle = new ElementStyle(new JSONObject());
    public static ElementStyle studyDescriptionStyle = new ElementStyle(new JSONObject());
    public static ElementStyle studyOptionStyle = new ElementStyle(new JSONObject());
    public static ElementStyle studyButtonStyle = new ElementStyle(new JSONObject());

    public static int backgroundRadius = 0;
    public static int buttonWidth = 0;

    // Left, top, right, bottom.
    public static float[] buttonMargin = new float[4];
    public static float[] buttonPadding = new float[4];
    public static float[] optionMargin = new float[4];
    public static float[] optionPadding = new float[4];
    public static float[] descriptionMargin = new float[4];
    public static float[] titleMargin = new float[4];
    public static float[] progressMargin = new float[4];
    public static float[] backgroundPadding = new float[4];
    public static float[] contentMargin = new float[4];
    public static float[] closeButtonMargin = new float[4];

    /**
     * Null and empty are rejected before parsing; otherwise parseColor decides, and its
     * IllegalArgumentException becomes false. Example: "#FF8800" returns true, "not-a-color"
     * returns false.
     */
    public static boolean isValidColor(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        try {
            Color.parseColor(value);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
