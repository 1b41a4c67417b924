/*
 * Base dialog fragment that applies its theme in onCreate and sets the window's size, dim, gravity
 * and flags in onStart from overridable getters. It inflates the subclass's layout and then calls
 * initViews followed by initData. Each lifecycle and visibility change is also reported to the
 * analytics Helper.
 */
package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.mayday.readit.R
import resource.ResourceUtils
import party.analytics.android.sdk.autotrack.Helper

abstract class BaseDialogFragment2 : AppCompatDialogFragment() {
    private val dimAmount: Float = 0.5f
    private val themeResId: Int = R.style.dialog_fragment_style

    open fun getDimAmount(): Float {
        return dimAmount
    }

    open fun getWindowFlags(): Int {
        // The value returned here is assigned to the window's flags in onStart, which replaces the
        // window's existing flags rather than adding to them.
        return 2
    }

    open fun getWindowGravity(): Int {
        return 17
    }

    open fun getWindowHeight(): Int {
        return -2
    }

    /**
     * A non-null return replaces the window attributes entirely, and the dim, gravity and flags
     * set in onStart are then discarded.
     */
    open fun getCustomLayoutParams(): WindowManager.LayoutParams? {
        return null
    }

    open fun getThemeResId(): Int {
        return themeResId
    }

    open fun getWindowWidth(): Int {
        return -2
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Style 0 is passed together with the theme from getThemeResId, so subclasses change the
        // theme by overriding that getter.
        setStyle(0, getThemeResId())
    }

    open fun show(fragmentManager: FragmentManager?) {
        if (fragmentManager == null) {
            return
        }
        // Every dialog shown through this method uses the same tag, "BaseDialogFragment".
        show2(fragmentManager, "BaseDialogFragment")
    }

    open fun show2(fragmentManager: FragmentManager?, str: String?) {
        if (fragmentManager == null) {
            return
        }
        // The dialog is added through a plain transaction commit, so the tag can be null when
        // show2 is called directly.
        fragmentManager.beginTransaction().add(this, str).commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View? {
        // The window feature must be requested before the content is inflated. The !! throws if
        // the fragment has no dialog.
        dialog!!.window?.requestFeature(1)
        dialog!!.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        return inflater.inflate(getLayoutResId(), viewGroup, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Helper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        Helper.trackFragmentPause(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Helper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        Helper.trackFragmentResume(this)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after the dialog exists, so its window can be set up here on each start.
        dialog!!.window?.let { window ->
            window.setBackgroundDrawable(
                ResourceUtils.getDrawable(
                    requireContext(),
                    R.color.transparent
                )
            )
            window.setLayout(getWindowWidth(), getWindowHeight())
            // The attributes are edited in place first; the reassignment on the last line applies
            // them, or applies the custom params instead when those are given.
            window.attributes.apply {
                dimAmount = getDimAmount()
                gravity = getWindowGravity()
                flags = getWindowFlags()
                window.attributes = getCustomLayoutParams() ?: this
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Tracking runs before super, and initViews runs before initData, so data can be bound to
        // views that already exist.
        Helper.trackFragmentViewCreated(this, view, bundle)
        super.onViewCreated(view, bundle)
        initViews(view)
        initData()
    }

    open fun isCanceledOnTouchOutside(): Boolean {
        return true
    }

    abstract fun getLayoutResId(): Int

    abstract fun initData()

    abstract fun initViews(view: View)

    companion object

    open fun dismissDialog() {
        dismiss()
    }
}
