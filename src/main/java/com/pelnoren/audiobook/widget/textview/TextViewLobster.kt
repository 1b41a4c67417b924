/*
 * A text view always drawn in the Lobster font; its only constructor takes a context and attribute
 * set, as layout inflation uses.
 */
package com.pelnoren.audiobook.widget.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.mayday.readit.R

class TextViewLobster : AppCompatTextView {
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        typeface = ResourcesCompat.getFont(context, R.font.lobster_1_4_1)
    }
}
