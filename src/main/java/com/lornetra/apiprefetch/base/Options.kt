/*
 * Empty open base type that prefetch option classes such as HomePageOptions extend.
 */
package com.lornetra.apiprefetch.base

open class Options
