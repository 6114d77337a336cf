/*
 * Turns milliseconds or ticks (20 per second) into two-decimal seconds, with negatives clamped to
 * zero.
 */
package me.vallero.truesplits.util

import kotlin.math.max

object TimeUtils {
    fun formatMs(ms: Long): String {
        return String.format("%.2f", max(0L, ms) / 1000.0)
    }

    fun formatTicks(ticks: Long): String {
        return String.format("%.2f", max(0L, ticks) / 20.0)
    }
}
