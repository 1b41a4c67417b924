/*
 * Formats a millisecond time-zone offset as a sign plus two-digit hours and minutes, optionally
 * prefixed with GMT.
 */
package app.util

import java.util.TimeZone

object GmtOffsetFormatter {
    @JvmStatic
    val currentGmtOffset: String
        get() {
            // rawOffset ignores daylight saving, so the result reflects the zone's standard
            // offset.
            return formatOffset(true, true, TimeZone.getDefault().rawOffset)
        }

    fun formatOffset(shouldShowGmt: Boolean, shouldShowMinutes: Boolean, offsetMillis: Int): String {
        var offsetMillis = offsetMillis
        val sign: Char
        if (offsetMillis < 0) {
            sign = '-'
            offsetMillis = -offsetMillis
        } else {
            sign = '+'
        }

        val sb = StringBuilder(9)
        if (shouldShowGmt) {
            sb.append("GMT")
        }
        sb.append(sign)

        val totalMinutes = offsetMillis / 60000

        // Append the hours
        appendPadded(sb, 2, totalMinutes / 60)

        // Minutes are appended even when this is false, and only the colon is dropped: 19800000 ms
        // gives "GMT+05:30" or "GMT+0530", and -12600000 gives "GMT-03:30".
        if (shouldShowMinutes) {
            // Separator between hours and minutes
            sb.append(':')
        }

        // Append the minutes
        appendPadded(sb, 2, totalMinutes % 60)

        return sb.toString()
    }

    /**
     * Values wider than width are appended whole, not cut.
     */
    fun appendPadded(sb: StringBuilder, width: Int, value: Int) {
        val numStr = value.toString()
        // Pad with zeros
        var i = 0
        val len = width - numStr.length
        while (i < len) {
            sb.append('0')
            i++
        }
        sb.append(numStr)
    }
}
