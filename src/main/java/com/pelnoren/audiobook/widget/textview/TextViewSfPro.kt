/*
 * Picks this text view's typeface when it is built, from an optional thickness attribute, and maps
 * each weight to a font resource. When the language helper reports Chinese, an alternate font
 * family replaces the rounded one. The constructor reads the attribute and sets the typeface, and
 * setTypeface applies the same mapping later.
 */
package com.pelnoren.audiobook.widget.textview

import app.language.LanguageHelper
import fonts.FontStyle
import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.pelnoren.audiobook.app.base.BaseTextView
import com.mayday.readit.R
import app.res.StyleableIds

open class TextViewSfPro : BaseTextView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Used when attrs is null or lacks the attribute, and then kept whatever the language.
        var resId = R.font.sf_pro_rounded_regular
        attrs?.let {
            context.obtainStyledAttributes(it, StyleableIds.TextviewFontThickness).apply {
                if(hasValue(0)){
                    resId = resolveFontResource(getInteger(0,FontStyle.REGULAR.value))
                }
                // The typed array must be recycled after it is read.
                recycle()
            }
        }
        typeface = ResourcesCompat.getFont(context, resId)
        includeFontPadding = false
    }
    /**
     * Any value not matched below, including REGULAR, falls to the else branch; for example,
     * SEMIBOLD in Chinese gives the alternate medium font.
     */
    private fun resolveFontResource(thickness: Int): Int {
        when (thickness) {
            FontStyle.BOLD.value -> {
                return if(isAlibabaFontEnabled()) R.font.alibaba_puhuiti_bold else R.font.sf_pro_rounded_bold
            }

            FontStyle.SEMIBOLD.value -> {
                return if(isAlibabaFontEnabled()) R.font.alibaba_puhuiti_medium else   R.font.sf_pro_rounded_semibold
            }

            FontStyle.MEDIUM.value -> {
                return if(isAlibabaFontEnabled()) R.font.alibaba_puhuiti_regular else R.font.sf_pro_rounded_medium
            }

            else -> {
                return if(isAlibabaFontEnabled()) R.font.alibaba_puhuiti_light else R.font.sf_pro_rounded_regular
            }
        }
    }
    //中文环境下使用阿里适配字体
    private val alibabaFontLazy = lazy { LanguageHelper.getInstance().isChinese() }
    /**
     * The language is checked on first use and cached for the life of the view.
     */
    private fun isAlibabaFontEnabled(): Boolean{ return alibabaFontLazy.value}

    fun setTypeface(fontThickness: FontStyle){
        typeface = ResourcesCompat.getFont(context, resolveFontResource(fontThickness.value))
    }
}
