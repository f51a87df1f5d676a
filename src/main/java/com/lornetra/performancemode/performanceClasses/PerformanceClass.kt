/*
 * Each subclass returns one non-null result per measure call.
 */
package com.lornetra.performancemode.performanceClasses

abstract class PerformanceClass<T: Any> {
    abstract fun measure(): T
}
