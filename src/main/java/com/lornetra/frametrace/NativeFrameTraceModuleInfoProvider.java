/*
 * Reports one native module to React Native as a single-entry map. The entry's key, module name
 * and class name are all "NativeFrameTrace", and only the last of the four flags is set. The map
 * key must match the name given to ReactModuleInfo.
 */
package com.lornetra.frametrace;

import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class NativeFrameTraceModuleInfoProvider implements ReactModuleInfoProvider {

    @Override
    public final Map getReactModuleInfos() {

        return MapsKt.mapOf(
            new Pair<>(
                "NativeFrameTrace",
                new ReactModuleInfo(
                    "NativeFrameTrace",
                    "NativeFrameTrace",
                    false,
                    false,
                    false,
                    true
                )
            )
        );

    }

}
