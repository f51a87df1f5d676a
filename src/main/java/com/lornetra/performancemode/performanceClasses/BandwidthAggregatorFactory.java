/*
 * Kotlin no-argument factory whose result depends on variant. Variants 0 and 1 each build a new
 * NetworkBandwidthAggregator.ExponentialGeometricAverage from the value held by
 * NetworkBandwidthAggregator.decay. Any other variant returns a boxed Double decay read from the
 * "FeaturesConfig" JSON in StorageManager's config store. Callers must therefore cast the result
 * according to the variant they passed.
 */
package com.lornetra.performancemode.performanceClasses;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.mmkv.MMKV;
import com.lornetra.Utils;
import com.lornetra.modules.base.StorageManager;

import kotlin.jvm.functions.Function0;

public final class BandwidthAggregatorFactory implements kotlin.jvm.functions.Function0 {

    /**
     * Set once at construction: 0 and 1 yield an aggregator, and every other value yields a
     * Double.
     */
    public final int variant;

    public BandwidthAggregatorFactory(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (variant) {
            case 0: {
                double decay = ((Number) NetworkBandwidthAggregator.decay.getValue()).doubleValue();
                return new NetworkBandwidthAggregator.ExponentialGeometricAverage(decay);
            }
            case 1: {
                double decay = ((Number) NetworkBandwidthAggregator.decay.getValue()).doubleValue();
                return new NetworkBandwidthAggregator.ExponentialGeometricAverage(decay);
            }
            default: {
                // Reads imgkitConfig.config.performance.decay from the stored features config, 0.3 otherwise.
                MMKV mmkv = StorageManager.INSTANCE.getConfigStore();
                String featuresConfig = mmkv.getString("FeaturesConfig", "");
                double decay;
                // An empty stored value skips parsing and falls back to 0.3.
                if (!featuresConfig.isEmpty()) {
                    try {
                        JsonElement element = Utils.getGson().fromJson(featuresConfig, JsonElement.class);
                        // Each level of the path must be a JSON object. A missing key or a value
                        // of another type leaves the next level null, which ends the chain in the
                        // 0.3 fallback.
                        if (element instanceof JsonObject) {
                            JsonObject root = element.getAsJsonObject();
                            JsonObject imgkitConfig = null;
                            if (root.has("imgkitConfig")
                                    && root.get("imgkitConfig") instanceof JsonObject) {
                                imgkitConfig = root.getAsJsonObject("imgkitConfig");
                            }
                            JsonObject config = null;
                            if (imgkitConfig != null && imgkitConfig.has("config")
                                    && imgkitConfig.get("config") instanceof JsonObject) {
                                config = imgkitConfig.getAsJsonObject("config");
                            }
                            JsonObject performance = null;
                            if (config != null && config.has("performance")
                                    && config.get("performance") instanceof JsonObject) {
                                performance = config.getAsJsonObject("performance");
                            }
                            // Only a numeric primitive counts. "decay": 0.5 gives 0.5, while
                            // "decay": "0.5" or true gives 0.3.
                            if (performance != null && performance.has("decay")
                                    && performance.get("decay") instanceof JsonPrimitive
                                    && performance.get("decay").getAsJsonPrimitive().isNumber()) {
                                decay = performance.get("decay").getAsDouble();
                            } else {
                                decay = 0.3;
                            }
                        } else {
                            decay = 0.3;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        decay = 0.3;
                    }
                } else {
                    decay = 0.3;
                }
                // Autoboxed to Double, unlike the aggregator objects that the other cases return.
                return decay;
            }
        }
    }

}
