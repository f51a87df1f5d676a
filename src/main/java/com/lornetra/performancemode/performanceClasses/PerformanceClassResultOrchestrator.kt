/*
 * Declares PerformanceClassResultOrchestrator, a class with no members or state.
 */
package com.lornetra.performancemode.performanceClasses

class PerformanceClassResultOrchestrator
