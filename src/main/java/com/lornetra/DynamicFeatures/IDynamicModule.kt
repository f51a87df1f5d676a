package com.lornetra.DynamicFeatures

/**
 * Interface implemented by Dynamic Loadable Modules.
 */
@Suppress("unused")
interface IDynamicModule
