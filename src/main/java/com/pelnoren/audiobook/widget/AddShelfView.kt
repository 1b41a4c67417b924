/*
 * Inflates a background image and a heart image into itself and shows the added or not-added look
 * by setting both images' crossfade to 1 or 0. setAddShelfWithAnim acts as a toggle. When not
 * added, it marks the view added and plays one scale pulse on the heart, and can hide the whole
 * view when the pulse ends. When already added, it only clears the state. setAdded changes the
 * flag without touching the images, so the next toggle follows the flag even if the look differs.
 */
package com.pelnoren.audiobook.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.AppLogger
import com.mayday.readit.R
import resource.ResourceUtils

class AddShelfView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var rootView: View?=null
    private var bgView: ImageFilterView?=null
    private var heartView: ImageFilterView?=null
    /**
     * Chooses the branch of setAddShelfWithAnim; written by setStatus and setAdded.
     */
    private var added = false
    private var heartAnimator: ObjectAnimator?=null

    init {
        rootView = LayoutInflater.from(context)
            .inflate(R.layout.view_add_shelf, this)
        rootView?.apply {
            bgView = findViewById(R.id.iv_bg)
            heartView = findViewById(R.id.iv_heart)
        }
    }


    fun setDefaultBackground(){
        bgView?.run {
            setImageDrawable(
                ResourceUtils.getDrawable(context, R.drawable.bookinfo_addtoshelf_bg_100)
            )
        }
    }


    fun setWhiteBackground(){
        bgView?.run {
            setImageDrawable(
                ResourceUtils.getDrawable(context, R.drawable.bookinfo_addtoshelf_bg_100_white)
            )
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Listeners are removed before cancel because cancel also reports an end, which would
        // otherwise run the hide-on-end listener on a detached view.
        heartAnimator?.removeAllListeners()
        heartAnimator?.cancel()
    }

    fun setAddShelfWithAnim(hideOnEnd: Boolean) {
        // A call while the pulse runs is ignored entirely, so repeated taps cannot flip the state
        // mid-animation.
        if (heartAnimator?.isRunning == true) return
        if (!added) {
            setStatus(true)
            heartView?.run {
                if (heartAnimator == null) {
                    // Built once on first use and reused afterwards; it scales the heart 1 to 1.3
                    // and back to 1 on both axes over 800 ms.
                    heartAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        this, PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f)
                    )
                    heartAnimator?.duration = 800
                }
                // The animator is reused, so earlier listeners are dropped and only this call's
                // listener fires on end with its hideOnEnd flag.
                heartAnimator?.removeAllListeners()
                heartAnimator?.addListener(AddShelfAnimListener(hideOnEnd,this@AddShelfView))
                heartAnimator?.start()
            }
        } else {
            setStatus(false)
        }
    }

    fun setStatus(added:Boolean) {
        this.added = added
        // With crossfade 0 each ImageFilterView shows its source image, and with 1 it shows its
        // alternate image.
        val alpha = if(added) 1f else 0f
        bgView?.run { crossfade = alpha }
        heartView?.run { crossfade = alpha }
    }

    /**
     * 只修改added状态值，不做其他处理
     */
    fun setAdded(added: Boolean) {
        this.added = added
    }

    class AddShelfAnimListener(private val hideOnEnd: Boolean,private val view:AddShelfView): Animator.AnimatorListener{
        override fun onAnimationRepeat(animator: Animator) {

        }

        override fun onAnimationEnd(animator: Animator) {
            AppLogger.logDebug("log_add","doOnEnd--->"+hideOnEnd)
            // INVISIBLE keeps the view's space in the layout; nothing in this class makes it
            // visible again.
            if (hideOnEnd) view.visibility = INVISIBLE
        }
        override fun onAnimationStart(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }
    }
}
