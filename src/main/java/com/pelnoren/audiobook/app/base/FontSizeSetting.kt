/*
 * Backs the font size setting with AppConfig's shared instance, so every read and write goes
 * straight there.
 */
package com.pelnoren.audiobook.app.base

import app.config.AppConfig
import settings.SettingBase

class FontSizeSetting : SettingBase() {
    override fun getFontSize(): Int {
        return AppConfig.getInstance().getFontSize()
    }

    override fun setFontSize(size: Int) {
        AppConfig.getInstance().setFontSize(size)
    }

}
