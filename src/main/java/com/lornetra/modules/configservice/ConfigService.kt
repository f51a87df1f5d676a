/*
 * Turns a fetched config response into resolved features by checking each one against its enabled
 * flag, a percentage rollout and optional minimum app versions. The random bucket and flags are
 * drawn once per instance, so one instance gives the same answer for every feature it resolves.
 */
package com.lornetra.modules.configservice

import com.google.gson.Gson
import com.lornetra.BuildConfig
import com.lornetra.modules.configservice.entity.ConfigResponse
import com.lornetra.modules.configservice.entity.ResolvedConfig
import com.lornetra.modules.configservice.entity.ResolvedConfigData
import kotlin.random.Random

internal class ConfigService {

    val gson: Gson by lazy { Gson() }

    private val currentAppVersion by lazy { BuildConfig.VERSION_NAME }

    private val currentAppVersionCode by lazy { BuildConfig.VERSION_CODE }

    /**
     * Uniform over 1..100 inclusive, so a feature with rollout 30 is enabled for buckets 1 to 30,
     * about 30% of instances.
     */
    val bucket by lazy { Random.nextInt(1, 101) }

    val isUserFlag by lazy { Random.nextBoolean() }

    val isSessionFlag by lazy { Random.nextBoolean() }

    fun resolveConfig(configResponse: ConfigResponse): ResolvedConfigData {
        val map = mutableMapOf<String, ResolvedConfig?>()

        // Null feature configs stay in the result map as null entries rather than being dropped.
        configResponse.data.config.forEach { (key, featureConfig) ->
            map[key] =
                featureConfig?.let { config ->

                    val resolvedEnabled =
                        config.enabled &&
                                bucket <= config.rollout &&
                                (config.minAppVersions == null || run {
                                    // An entry for the running version name requires its code to
                                    // be at most the build's version code. At least one entry with
                                    // code 0 must name a version no newer than the current one, so
                                    // a map with no zero-coded entry disables the feature. For
                                    // example, app 5.2.0 with {"5.1.0": 0} passes, and with
                                    // {"6.0.0": 0} fails.
                                    val matchedSemver =
                                        config.minAppVersions?.get(currentAppVersion)
                                    val semver = SemVer(currentAppVersion)

                                    (matchedSemver == null ||
                                            matchedSemver <= currentAppVersionCode) &&
                                            config.minAppVersions.orEmpty().map { SemVer(it.key) to it.value }
                                                .filter { it.second == 0 }
                                                .map { it.first }
                                                .any { it <= semver }
                                })

                    ResolvedConfig(
                        enabled = resolvedEnabled,
                        config = config.data,
                    )
                }
        }

        return ResolvedConfigData(
            configResponse.data.version,
            map,
        )
    }
}
