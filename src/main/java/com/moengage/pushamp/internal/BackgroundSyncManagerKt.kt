/*
 * A fixed JobScheduler ID shared by every schedule of the sync job.
 */
package com.moengage.pushamp.internal

internal const val PUSH_AMP_BACKGROUND_JOB_ID = 92001
