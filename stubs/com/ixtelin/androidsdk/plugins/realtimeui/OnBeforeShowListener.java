// Stand-in: the real-time UI plugin's before-show listener type.
package com.ixtelin.androidsdk.plugins.realtimeui;

public interface OnBeforeShowListener {
}
