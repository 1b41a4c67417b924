/*
 * Reads Parcelable values from bundles, intents and parcels across Android versions: from API 33
 * (TIRAMISU) on it calls the overloads that take the expected class, and below that the older
 * untyped ones. A null container always yields null. getSettingMode maps the AppConfig mode
 * settings to 1 or 2.
 */
package app.util

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.config.AppConfig

object ParcelableCompat {

    @JvmStatic
    fun <T> getParcelableArrayList(bundle: Bundle?, key: String?, classT: Class<T>): ArrayList<T?>? where T : Parcelable? {
        if (bundle == null) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelableArrayList(key, classT)
        } else {
            bundle.getParcelableArrayList<T?>(key)
        }
    }

    @JvmStatic
    fun <T> getParcelable(bundle: Bundle?, key: String?, classT: Class<T>): T? where T : Parcelable? {
        if (bundle == null) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(key, classT)
        } else {
            bundle.getParcelable<T?>(key)
        }
    }

    @JvmStatic
    fun <T> getParcelableExtra(intent: Intent?, key: String?, classT: Class<T>): T? where T : Parcelable? {
        if (intent == null) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra<T?>(key, classT)
        } else {
            intent.getParcelableExtra<T?>(key)
        }
    }

    @JvmStatic
    fun <T> readParcelable(parcel: Parcel?, classT: Class<T>): T? where T : Parcelable? {
        if (parcel == null) {
            return null
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The class's own loader is used to instantiate the stored type on both paths.
            parcel.readParcelable<T?>(classT.getClassLoader(), classT)
        } else {
            parcel.readParcelable<T?>(classT.getClassLoader())
        }
    }

    fun getSettingMode(): Int {
        var type = AppConfig.getInstance().getModeType()
        // Mode type 2 maps to 1 and 3 maps to 2; any other type falls back to the mode level,
        // where 2 gives 1 and anything else gives 2.
        type = if (type == 2) {
            1
        } else if (type == 3) {
            2
        } else {
            if (AppConfig.getInstance().getModeLevel() == 2) 1 else 2
        }
        return type
    }
}
