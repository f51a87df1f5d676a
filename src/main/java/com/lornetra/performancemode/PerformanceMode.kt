/*
 * Declares PerformanceMode, an empty class with an empty companion object.
 */
package com.lornetra.performancemode

class PerformanceMode() {
  companion object
}
