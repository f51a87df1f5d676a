// Stand-in: the AWS remote-configuration client; one manager per app id, no service behind it unless served is set.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigurationManager {
    private static final Map<String, RemoteConfigurationManager> instances = new HashMap<>();

    /** The configuration the service would answer with; null means the service is unreachable. */
    public static volatile JSONObject served;

    private final Attributes attributes = new Attributes();
    private Configuration configuration;

    private RemoteConfigurationManager(JSONObject defaultConfiguration) {
        configuration = defaultConfiguration == null ? null : new Configuration(defaultConfiguration);
    }

    public static synchronized RemoteConfigurationManager getInstance(String appConfigurationId) {
        return instances.get(appConfigurationId);
    }

    public static Builder forAppId(Context context, String appConfigurationId) {
        return new Builder(appConfigurationId);
    }

    public Attributes openAttributes() {
        return attributes;
    }

    public synchronized Configuration openConfiguration() {
        return configuration;
    }

    /**
     * Answers at once from served and never calls onThrottle, unlike the remote-configuration
     * client, which throttles syncs that come too soon and reports them through onThrottle.
     */
    public void sync(ConfigurationSyncCallback callback) {
        JSONObject answer = served;
        if (answer == null) {
            callback.onFailure(new Exception("Remote configuration service unreachable"));
            return;
        }
        Configuration current;
        boolean modified;
        synchronized (this) {
            modified = configuration == null || !answer.toString().equals(configuration.getAsJsonObject().toString());
            if (modified) {
                configuration = new Configuration(answer);
            }
            current = configuration;
        }
        if (modified) {
            callback.onConfigurationModified(current);
        } else {
            callback.onConfigurationUnmodified(current);
        }
    }

    public static class Builder {
        private final String appConfigurationId;
        private JSONObject defaultConfiguration;

        Builder(String appConfigurationId) {
            this.appConfigurationId = appConfigurationId;
        }

        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
            return this;
        }

        public RemoteConfigurationManager createOrGet() {
            synchronized (RemoteConfigurationManager.class) {
                RemoteConfigurationManager manager = instances.get(appConfigurationId);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(defaultConfiguration);
                    instances.put(appConfigurationId, manager);
                }
                return manager;
            }
        }
    }
}
