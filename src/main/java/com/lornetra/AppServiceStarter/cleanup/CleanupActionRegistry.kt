/*
 * Keyed store of cleanup actions. It holds only POIA_CLEANUP, added once when the object first
 * loads.
 */
package com.lornetra.AppServiceStarter.cleanup

object CleanupActionRegistry {

  val actions = LinkedHashMap<String, CleanupAction>()

  init {
    register("POIA_CLEANUP", POIACleanupAction())
  }

  private fun register(key: String, action: CleanupAction) {
    actions[key] = action
  }
}
