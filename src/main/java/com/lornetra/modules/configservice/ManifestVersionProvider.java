/*
 * Reads the bundle version from the cached manifest JSON held by Phoenix.Companion. It parses that
 * JSON with the ConfigService's Gson into a PhoenixManifest and returns the version as a boxed
 * Integer.
 */
package com.lornetra.modules.configservice;

import com.miterix.Phoenix;

import kotlin.jvm.functions.Function0;

public final class ManifestVersionProvider implements kotlin.jvm.functions.Function0 {
    public final ConfigService configService;

    public ManifestVersionProvider(ConfigService configService) {
        this.configService = configService;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ConfigService service = this.configService;
        try {
            Phoenix.Companion companion = Phoenix.Companion;
            return Integer.valueOf(service.getGson().fromJson(companion.getCacheManifestJson(), PhoenixManifest.class).getBundleVersion());
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }
}
