/*
 * A BaseTextView drawn in HarmonyOS Sans: medium by default, bold only when the font-thickness
 * value equals BOLD, and medium for any other value or a null attribute set. The typeface is
 * assigned after the BaseTextView constructor returns, so it replaces any typeface set there.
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
 * 支持HarmonyOS Sans字体样式设置的TextView
 */
class TextViewHarmonyOSSans : BaseTextView {
    @JvmOverloads
    constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attr,
        defStyleAttr
    ) {
        var fontId = R.font.harmonyos_sans_medium //默认是medium
        attr?.let {
            val array = context.obtainStyledAttributes(it, StyleableIds.TextviewFontThickness)
            //根据字体样式重新设置字体
            if (array.hasValue(0)) {
                val value = array.getInteger(0, FontStyle.MEDIUM.value)
                fontId = when (value) {
                    FontStyle.BOLD.value -> R.font.harmonyos_sans_bold
                    else -> R.font.harmonyos_sans_medium
                }
            }
            array.recycle()
        }
        typeface = ResourcesCompat.getFont(context, fontId)
    }
}
