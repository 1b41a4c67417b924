/*
 * An open BaseTextView drawn in Kelson Sans: bold only for the BOLD font-thickness value, and
 * regular for every other value, a missing value or a null attribute set. Because the typeface is
 * assigned after the BaseTextView constructor returns, it replaces any typeface set there, and
 * subclasses already see it set when their own init runs.
 */
package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import fonts.FontStyle
import com.pelnoren.audiobook.app.base.BaseTextView
import app.res.StyleableIds
import com.mayday.readit.R

/**
 * 支持Kelson字体样式设置的TextView
 */
open class TextViewKelson : BaseTextView {
    @JvmOverloads
    constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attr,
        defStyleAttr
    ) {
        var fontId = R.font.kelson_sans_regular //默认是regular
        attr?.let {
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
