/*
 * An EditText drawn in Kelson Sans: the font-thickness attribute selects the bold font only for
 * the BOLD value, and any other value, a missing value or a null attribute set keeps regular.
 */
package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import fonts.FontStyle
import app.res.StyleableIds
import com.mayday.readit.R

/**
 * 支持Kelson字体样式设置的EditText
 */
open class EdittextKelson : AppCompatEditText {
    @JvmOverloads
    constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyleAttr: Int = R.attr.editTextStyle
    ) : super(context, attr, defStyleAttr) {
        var fontId = R.font.kelson_sans_regular //默认是regular
        attr?.let {
            // Index 0 of this array holds the thickness value checked below, and the array is
            // recycled once that value has been read.
            val array = context.obtainStyledAttributes(it, StyleableIds.TextviewFontThickness)
            //根据字体样式重新设置字体
            if (array.hasValue(0)) {
                val value = array.getInteger(0, FontStyle.REGULAR.value)
                fontId = when (value) {
                    FontStyle.BOLD.value -> R.font.kelson_sans_bold
                    else -> R.font.kelson_sans_regular
                }
            }
            array.recycle()
        }
        typeface = ResourcesCompat.getFont(context, fontId)
    }
}
