// Stand-in: the Ixtelin core's receiver of fetched configs.
package com.ixtelin.androidsdk.core.ce;

import org.json.JSONObject;

public interface ConfigurationListener {
    void applyConfig(JSONObject config);

    String getActionType();
}
