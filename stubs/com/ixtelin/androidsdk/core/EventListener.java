// Stand-in: the Ixtelin core's event listener.
package com.ixtelin.androidsdk.core;

import com.ixtelin.androidsdk.core.models.BaseIxtelinEvent;

public interface EventListener {
    void onEvent(BaseIxtelinEvent event);
}
