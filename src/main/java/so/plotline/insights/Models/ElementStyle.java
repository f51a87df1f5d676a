/*
 * Reads background and text colors from a JSON style, defaulting each missing key to an empty
 * string.
 */
package so.plotline.insights.Models;

import org.json.JSONObject;

public class ElementStyle {
    public String backgroundColor;
    public String textColor;

    public ElementStyle(JSONObject style) {
        backgroundColor = style.optString("backgroundColor", "");
        textColor = style.optString("textColor", "");
    }
}
