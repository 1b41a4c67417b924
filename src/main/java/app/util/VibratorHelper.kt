/*
 * Gives a short haptic tick through the device's default vibrator, which is picked at construction
 * through VibratorManager on API 31 and later.
 */
package app.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

class VibratorHelper(private val context: Context?) {
    private var vibrator: Vibrator? = null

    init {
        // A null context leaves vibrator null, so vibrate does nothing.
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                vibrator = (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).getDefaultVibrator()
            } else {
                vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        }
    }

    /**
     * 震动
     */
    fun vibrate() {
        vibrator?.let {
            // API 26 and later get a 16 ms one-shot at amplitude 130 on the 1 to 255 scale; older
            // devices get a plain 20 ms pulse.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.vibrate(VibrationEffect.createOneShot(16L,130))
            } else {
                it.vibrate(20L)
            }
        }
    }
}
