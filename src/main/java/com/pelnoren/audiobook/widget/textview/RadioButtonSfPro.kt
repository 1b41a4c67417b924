/*
 * A radio button that, when inflated with attributes, chooses its typeface from the font-thickness
 * value and sizes its compound drawables from per-side width and height attributes. The weight
 * maps to Alibaba PuHuiTi fonts when the language helper reports Chinese and to SF Pro Rounded
 * otherwise. With attributes but no thickness value it uses SF Pro Rounded medium, and with a null
 * attribute set it applies no typeface or sizes. setTypeface(FontStyle) later reapplies the same
 * mapping through getFontResId.
 */
package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.res.ResourcesCompat
import fonts.FontStyle
import app.language.LanguageHelper
import app.res.StyleableIds
import res.Styleable
import com.mayday.readit.R

class RadioButtonSfPro(context: Context, attr: AttributeSet?) : AppCompatRadioButton(context, attr) {
    /**是否使用阿里巴巴普惠体*/
    private val alibabaFontFlag : Boolean by lazy { LanguageHelper.getInstance().isChinese() }
    /**
     * The lazy flag is declared above init, so its delegate already exists when init first calls
     * this.
     */
    fun isAlibabaFontEnabled(): Boolean {
        return alibabaFontFlag
    }

    /**左侧图标大小*/
    var leftHeight = -1
    /**
     * A value of -1 marks a size as unset. These initializers sit above init, so they run first
     * and do not overwrite the sizes init reads from XML.
     */
    var leftWidth = -1

    /**右侧图标大小*/
    var rightHeight = -1
    var rightWidth = -1

    /**上侧图标大小*/
    var topHeight = -1
    var topWidth = -1

    /**下侧图标大小*/
    var bottomHeight = -1
    var bottomWidth = -1

    init {
        attr?.let {
            val array = context.obtainStyledAttributes(it, StyleableIds.TextviewFontThickness)
            val fontId = if (array.hasValue(0)) {
                val value = array.getInteger(0, FontStyle.REGULAR.value)
                when (value) {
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
            } else {
                R.font.sf_pro_rounded_medium
            }
            array.recycle()
            typeface = ResourcesCompat.getFont(context, fontId)

            /**设置图标大小*/
            val imageSize = context.obtainStyledAttributes(attr, Styleable.BASE_TEXT_VIEW)
            // getIndex walks only the attributes actually present, so sizes that the layout does
            // not give keep -1.
            for (id in 0 until imageSize.indexCount) {
                // 属性下标按字母顺序：bottom、left、right、top，各为高、宽
                when (val index = imageSize.getIndex(id)) {
                    0 -> {
                        bottomHeight = imageSize.getDimensionPixelSize(index, -1)
                    }
                    1 -> {
                        bottomWidth = imageSize.getDimensionPixelSize(index, -1)
                    }
                    2 -> {
                        leftHeight = imageSize.getDimensionPixelSize(index, -1)
                    }
                    3 -> {
                        leftWidth = imageSize.getDimensionPixelSize(index, -1)
                    }
                    4 -> {
                        rightHeight = imageSize.getDimensionPixelSize(index, -1)
                    }
                    5 -> {
                        rightWidth = imageSize.getDimensionPixelSize(index, -1)
                    }
                    6 -> {
                        topHeight = imageSize.getDimensionPixelSize(index, -1)
                    }
                    7 -> {
                        topWidth = imageSize.getDimensionPixelSize(index, -1)
                    }
                }
            }
            // compoundDrawables is ordered left, top, right, bottom, matching the indices in
            // setCompoundDrawableBounds. Setting the same drawables again with
            // setCompoundDrawables uses their new bounds as given rather than their intrinsic
            // sizes.
            val drawables = compoundDrawables
            drawables.forEachIndexed { index, drawable ->
                setCompoundDrawableBounds(drawable, index)
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
            imageSize.recycle()
        }
    }

    /**
     * Uses the same mapping as init: for example, MEDIUM gives alibaba_puhuiti_regular in Chinese
     * and sf_pro_rounded_medium otherwise, and unmatched values fall to light or regular.
     */
    fun getFontResId(fontStyle: Int): Int {
        return when (fontStyle) {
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

    /**
     * Sets bounds to (0, 0, width, height) only when both sides are given. With leftWidth 24 and
     * leftHeight 24, the left drawable becomes 24 by 24 px, while a width given alone leaves the
     * drawable's current bounds. Null drawables are skipped.
     */
    fun setCompoundDrawableBounds(drawable: Drawable?, index: Int) {
        drawable ?: return
        var height = -1
        var width = -1
        when (index) {
            0 -> {
                height = leftHeight
                width = leftWidth
            }
            1 -> {
                height = topHeight
                width = topWidth
            }
            2 -> {
                height = rightHeight
                width = rightWidth
            }
            3 -> {
                height = bottomHeight
                width = bottomWidth
            }
        }
        if (width != -1 && height != -1) {
            drawable.setBounds(0, 0, width, height)
        }
    }

    /**
     * Overloads TextView.setTypeface by parameter type; it changes only the font and leaves
     * drawable bounds as they are.
     */
    fun setTypeface(fontThickness: FontStyle) {
        typeface = ResourcesCompat.getFont(context, getFontResId(fontThickness.value))
    }
}
