/*
 * A text view whose compound drawables can be given a fixed width and height for each side through
 * layout attributes. At construction the styled attributes are read into eight public size fields.
 * Each drawable already on the view is then given bounds from its side's pair, and all four are
 * set back. The same fields later size drawables passed to applyBounds or
 * setDrawableWithBoundsSize. A side's size is applied only when both its width and height differ
 * from -1, the value that marks a size as not given.
 */
package com.pelnoren.audiobook.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import res.Styleable;

public class BaseTextView extends AppCompatTextView {
    public int leftHeight = -1;
    public int leftWidth = -1;
    public int rightHeight = -1;
    public int rightWidth = -1;
    public int topHeight = -1;
    public int topWidth = -1;
    public int bottomHeight = -1;
    public int bottomWidth = -1;

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so the drawables from the layout are already on the view and the -1
        // field defaults are in place when the sizes are read.
        obtainAttrs(context, attrs,0);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainAttrs(context, attrs,defStyleAttr);
    }

    private void obtainAttrs(Context context, AttributeSet attrs,int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.BASE_TEXT_VIEW, defStyle, 0);
        if (typedArray != null) {
            int countNum = typedArray.getIndexCount();
            // getIndexCount and getIndex visit only attributes actually given in the layout or
            // style, so a side left out keeps -1; each case number is an index into
            // Styleable.BASE_TEXT_VIEW, mapped to one field as listed.
            for (int k = 0; k < countNum; k++) {
                int attr = typedArray.getIndex(k);
                switch (attr) {
                    case 2:
                        leftHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 4:
                        rightHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 6:
                        topHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 0:
                        bottomHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 3:
                        leftWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 5:
                        rightWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 7:
                        topWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 1:
                        bottomWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                }
            }
            // getCompoundDrawables returns four slots in left, top, right, bottom order, which is
            // why the counter doubles as the position for setDrawableBounds. Example: leftWidth 24
            // and leftHeight 24 give slot 0 the bounds (0, 0, 24, 24), while leftWidth alone would
            // leave that drawable's bounds as they were.
            Drawable[] drawables = getCompoundDrawables();
            int number = 0;
            for (Drawable drawable : drawables) {
                setDrawableBounds(drawable, number);
                number++;
            }
            // Handing the array back through setCompoundDrawables is what makes the view measure
            // and draw with the bounds just set; empty slots stay null.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            // Recycled last, once no more values are read from the array.
            typedArray.recycle();
        }
    }

    // Positions follow getCompoundDrawables(): left, top, right, bottom.
    private void setDrawableBounds(Drawable drawable, int position) {
        if(drawable == null){
            return;
        }
        int h = -1;
        int w = -1;
        switch (position) {
            case 0:
                h = leftHeight;
                w = leftWidth;
                break;
            case 1:
                h = topHeight;
                w = topWidth;
                break;
            case 2:
                h = rightHeight;
                w = rightWidth;
                break;
            case 3:
                h = bottomHeight;
                w = bottomWidth;
                break;
        }
        // Bounds start at the origin, so width and height become the right and bottom edges; a
        // position outside 0 to 3 leaves both at -1 and changes nothing.
        if(w != -1 && h != -1){
            drawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * Puts the given drawable into each slot that currently holds one and empties the others,
     * sizing it with that slot's pair before each placement; a null argument leaves the view
     * unchanged.
     */
    public void applyBounds(Drawable drawable){
        if(drawable != null){
            Drawable[] drawables = new Drawable[4];
            for(int i = 0; i < getCompoundDrawables().length; i++){
                if(getCompoundDrawables()[i] != null){
                    setDrawableBounds(drawable, i);
                    drawables[i] = drawable;
                }else{
                    drawables[i] = null;
                }
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * Checks left, right, top, then bottom and uses only the first side with both sizes set,
     * placing the drawable there and clearing the other three slots. When no side qualifies the
     * view is left unchanged. The drawable must not be null once a side qualifies.
     */
    public void setDrawableWithBoundsSize(Drawable drawable){
        if(leftHeight != -1 && leftWidth != -1) {
            drawable.setBounds(0, 0, leftWidth, leftHeight);
            // setCompoundDrawables keeps the bounds set just above as they are.
            setCompoundDrawables(drawable, null, null, null);
            return;
        }
        if(rightHeight != -1 && rightWidth != -1){
            drawable.setBounds(0, 0, rightWidth, rightHeight);
            setCompoundDrawables(null, null, drawable, null);
            return;
        }
        if(topHeight != -1 && topWidth != -1){
            drawable.setBounds(0, 0, topWidth, topHeight);
            setCompoundDrawables(null, drawable, null, null);
            return;
        }
        if(bottomHeight != -1 && bottomWidth != -1){
            drawable.setBounds(0, 0, bottomWidth, bottomHeight);
            setCompoundDrawables(null, null, null, drawable);
        }
    }
}
