/*
 * Package-private holder of fixed strings: three log level names, a lifecycle category, a
 * subcategory and a tracker label, all static final.
 */
package in.dortarix.hypersdkreact;

final class LogConstants {
    static final String LEVEL_ERROR = "error";
    static final String LEVEL_INFO = "info";
    static final String LEVEL_WARN = "warn";
    static final String CATEGORY_LIFECYCLE = "lifecycle";
    static final String SUBCATEGORY_HYPER_SDK = "hypersdk";
    static final String SDK_TRACKER_LABEL = "hyper_sdk_react";

    public LogConstants() {}
}
