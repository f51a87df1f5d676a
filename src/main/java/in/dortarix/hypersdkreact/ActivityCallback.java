/*
 * The ProcessActivity is passed in when it is created and when it is reset, so an implementation
 * can hold it and later drop it.
 */
package in.dortarix.hypersdkreact;

/**
 * Lets the SDK's React Native wrapper drive the ProcessActivity it starts.
 */
public interface ActivityCallback {
    boolean onBackPressed();

    void onCreated(ProcessActivity activity);

    void resetActivity(ProcessActivity activity);
}
