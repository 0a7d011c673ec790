/*
 * Keys under which EventDurationTracker stores each measured processing duration.
 */
package com.tortavik.lens.helpers.models

enum class TimedEvent {
    deviceProcessingTime,  // 0
    inferenceCropTime,  // 1
    inferenceBlurTime,  // 2
    inferenceLCDTime // 3
}
