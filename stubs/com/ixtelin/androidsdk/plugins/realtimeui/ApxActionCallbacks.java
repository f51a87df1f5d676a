// Stand-in: the real-time UI plugin's client callbacks after a message is shown or dismissed.
package com.ixtelin.androidsdk.plugins.realtimeui;

import android.os.Bundle;

public interface ApxActionCallbacks {
    void onAfterShowAction(Bundle bundle);

    void onAfterDismissAction(Bundle bundle);
}
