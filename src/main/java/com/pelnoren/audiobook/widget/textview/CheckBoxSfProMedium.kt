/*
 * A checkbox whose typeface is set once at construction to the SF Pro Rounded medium font,
 * whatever attributes the layout supplies.
 */
package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.res.ResourcesCompat
import com.mayday.readit.R

class CheckBoxSfProMedium(context: Context, attr: AttributeSet?) : AppCompatCheckBox(context, attr) {
    init {
        typeface = ResourcesCompat.getFont(context, R.font.sf_pro_rounded_medium)
    }
}
