// Stand-in: MoEngage core's registry of SDK instances, by instance id.
package com.moengage.core.internal

import com.moengage.core.internal.model.SdkInstance

object SdkInstanceManager {
    val instances = LinkedHashMap<String, SdkInstance>()
}
