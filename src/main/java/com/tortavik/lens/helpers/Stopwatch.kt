/*
 * Adds up wall-clock time across start/stop runs. Each running interval is added to
 * elapsedTimeMillis when stop is called. A repeated start or stop call returns without effect.
 */
package com.tortavik.lens.helpers

class Stopwatch {
    private var startTimeMillis: Long = 0
    var elapsedTimeMillis: Long = 0
        private set
    var isRunning = false
        private set

    fun start() {
        if (isRunning) return
        if (startTimeMillis != 0L) elapsedTimeMillis += System.currentTimeMillis() - startTimeMillis
        startTimeMillis = System.currentTimeMillis()
        isRunning = true
    }

    fun stop() {
        if (!isRunning) return
        if (startTimeMillis != 0L) elapsedTimeMillis += System.currentTimeMillis() - startTimeMillis
        startTimeMillis = 0
        isRunning = false
    }
}
