/*
 * An EditText that picks its typeface once, at construction, from the value at index 0 of the
 * font-thickness attribute set, compared against FontStyle values. When the language helper
 * reports Chinese, each weight maps to an Alibaba PuHuiTi font instead of SF Pro Rounded. With no
 * attribute set or no value, SF Pro Rounded regular is used even in Chinese.
 */
package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import fonts.FontStyle
import app.language.LanguageHelper
import app.res.StyleableIds
import com.mayday.readit.R

/**
 * 支持SFPro字体样式设置的EditText
 */
open class EditTextSfPro : AppCompatEditText {
    /**是否使用阿里巴巴普惠体*/
    private val alibabaFontFlag : Boolean by lazy { LanguageHelper.getInstance().isChinese() }
    /**
     * Reads the lazy flag, so the language is checked once per instance, at the first font lookup.
     */
    private fun isAlibabaFontEnabled(): Boolean {
        return alibabaFontFlag
    }

    @JvmOverloads
    constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle) : super(context, attr, defStyleAttr) {
        var fontId = R.font.sf_pro_rounded_regular
        attr?.let {
            val array = context.obtainStyledAttributes(it, StyleableIds.TextviewFontThickness)
            if (array.hasValue(0)) {
                val value = array.getInteger(0, FontStyle.REGULAR.value)
                // For example, the BOLD value gives alibaba_puhuiti_bold in Chinese and
                // sf_pro_rounded_bold otherwise; any unmatched value falls to the light or regular
                // pair.
                fontId = when (value) {
                    FontStyle.SEMIBOLD.value -> {
                        if (isAlibabaFontEnabled()) R.font.alibaba_puhuiti_medium else R.font.sf_pro_rounded_semibold
                    }
                    FontStyle.BOLD.value -> {
                        if (isAlibabaFontEnabled()) R.font.alibaba_puhuiti_bold else R.font.sf_pro_rounded_bold
                    }
                    FontStyle.MEDIUM.value -> {
                        if (isAlibabaFontEnabled()) R.font.alibaba_puhuiti_regular else R.font.sf_pro_rounded_medium
                    }
                    else -> {
                        if (isAlibabaFontEnabled()) R.font.alibaba_puhuiti_light else R.font.sf_pro_rounded_regular
                    }
                }
            }
            array.recycle()
        }
        typeface = ResourcesCompat.getFont(context, fontId)
    }

}
