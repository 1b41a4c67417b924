/*
 * Shows a full-screen recommendation for a video or a novel, with its cover, an enter button and a
 * close button, and reports what the user does with it as "adjustRecommend" events. newInstance
 * puts the entity into the fragment's arguments. Once the view exists, initView reads the entity
 * back, fills the views and reports "show", and then initClick wires the two buttons. Both buttons
 * dismiss the dialog, and each dismissal reports "close" through onDismiss, so a tap on enter
 * yields a "close" event as well as a possible "click". With no entity, the views stay as laid out
 * and no event is sent.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.pelnoren.audiobook.controller.activity.read.ReadActivity
import com.pelnoren.audiobook.controller.activity.video.EpisodePlayActivity
import com.pelnoren.audiobook.model.AdRecommendEntity
import com.pelnoren.audiobook.widget.RoundConstraintLayout
import com.pelnoren.audiobook.widget.textview.TextViewSfPro
import com.mayday.readit.R
import app.util.ParcelableCompat
import image.ImageLoader
import image.ImageOptions
import app.image.display.CircleCropTransform
import org.json.JSONException
import org.json.JSONObject
import listener.ClickListener
import app.user.EventReporter
import app.dialog2.BaseDialogFragment
import image.ImageRequestBuilder

class AdRecommendDialog : BaseDialogFragment() {

    companion object {
        /**
         * The entity travels in the arguments Bundle under "param_recommend", which the fragment
         * framework keeps across re-creation. A null entity is stored as null and later leaves the
         * dialog blank.
         */
        fun newInstance(activity: FragmentActivity, recommendEntity: AdRecommendEntity?): AdRecommendDialog {
            return AdRecommendDialog().apply {
                setActivity(activity)
                arguments = bundleOf("param_recommend" to recommendEntity)
            }
        }
    }

    private var closeImageView: ImageView? = null
    private var contentConstraintLayout: RoundConstraintLayout? = null
    private var coverImageView: ImageView? = null
    private var coverPlayImageView: ImageView? = null
    private var enterButtonView: TextViewSfPro? = null
    private var bottomTipView: TextViewSfPro? = null
    /**
     * Built on first use, which is the first cover load in initView, so a context is attached by
     * then. The same options then serve every later load.
     */
    private val imageOptions: ImageOptions by lazy { getImageLoadOptions() }

    private var recommendEntity: AdRecommendEntity? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.inflate(R.layout.dialog_ad_recommend, container, false)

    override fun getStyleResId(): Int = STYLE_NO_TITLE

    override fun getFragmentTag(): String = AdRecommendDialog::class.java.simpleName

    override fun getThemeResId(): Int = R.style.CustomDialogFragmentWithDim

    override fun onDialogCreated(dialog: Dialog) {
        // An outside tap does not cancel this dialog. The window is made to fill the screen before
        // the base class handles the dialog.
        dialog.setCanceledOnTouchOutside(false)
        val params = dialog.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        super.onDialogCreated(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initClick()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from the close button, the enter button or elsewhere,
        // so each one reports "close"; nothing is sent when the entity is null.
        reportOperate("close")
    }

    private fun getImageLoadOptions(): ImageOptions {
        // Without a context the placeholder is null; otherwise the same cover_bg drawable serves
        // as the loading, empty and error image.
        val cover = context?.let { ContextCompat.getDrawable(it, R.drawable.cover_bg) }
        return ImageRequestBuilder.defaultBuilder().apply {
            setDisplayer(CircleCropTransform(0))
            setLoadingImage(cover)
            setEmptyImage(cover)
            setErrorImage(cover)
            setCacheEnabled(true)
        }.build()
    }

    private fun initView() {
        // Read back through ParcelableCompat under the key newInstance used; absent arguments
        // leave the entity null.
        recommendEntity = arguments?.let { ParcelableCompat.getParcelable(it, "param_recommend", AdRecommendEntity::class.java) }

        rootView?.apply {
            closeImageView = findViewById(R.id.iv_close)
            contentConstraintLayout = findViewById(R.id.cl_content)
            coverImageView = findViewById(R.id.iv_cover)
            coverPlayImageView = findViewById(R.id.iv_cover_play)
            enterButtonView = findViewById(R.id.tv_enter)
            bottomTipView = findViewById(R.id.tv_bottom_tip)
        }

        val adRecommend = recommendEntity
        if (adRecommend != null) {
            // Only these two types change the views: "video" shows the play mark and the watch
            // label, and "novel" hides it and uses the read label. Any other type keeps the
            // layout's defaults but still loads the cover.
            if (adRecommend.recommendType == "video") {
                coverPlayImageView?.visibility = View.VISIBLE
                enterButtonView?.text = getString(R.string.ad_recommend_enter_watch)
            } else if (adRecommend.recommendType == "novel") {
                coverPlayImageView?.visibility = View.GONE
                enterButtonView?.text = getString(R.string.ad_recommend_enter_read)
            }

            ImageLoader.getInstance().displayImage(adRecommend.contentCover, coverImageView, imageOptions)
        }
        // Reported each time the view is created, after the views are filled; reportOperate itself
        // does nothing when the entity is null.
        reportOperate("show")
    }

    /**
     * Builds a JSON payload of the operation and the entity's recommendId, recommendType and
     * contentId (sent as resourceId). A JSONException is only printed, and the event is still sent
     * with the keys put so far.
     */
    fun reportOperate(operate: String) {
        val adRecommend = recommendEntity
        if (adRecommend != null) {
            val json = JSONObject()
            try {
                json.put("operate",operate)
                json.put("recommendId", adRecommend.recommendId)
                json.put("recommendType", adRecommend.recommendType)
                json.put("resourceId", adRecommend.contentId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            EventReporter.getInstance().reportEvent2("adjustRecommend", json)
        }
    }

    fun initClick() {
        closeImageView?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                dismiss()
            }
        })

        enterButtonView?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View?) {
                // The dialog is dismissed before navigating, so onDismiss reports "close" whatever
                // happens next.
                dismiss()
                val adRecommend = recommendEntity
                if (adRecommend != null) {
                    // Any exception from starting the screen is printed and swallowed. Because
                    // reportOperate("click") follows the start call, a failed start reports no
                    // click.
                    try {
                        // Navigation needs a positive contentId and a known type. For example,
                        // contentId 0, or any other type with contentId 12, just closes the dialog
                        // and reports no "click".
                        if (adRecommend.contentId > 0) {
                            if (adRecommend.recommendType == "video") {
                                EpisodePlayActivity.openVideo(context, adRecommend.contentId, "adjustRecommend", adRecommend.recommendId)

                                reportOperate("click")
                            } else if (adRecommend.recommendType == "novel") {
                                ReadActivity.startReadActivityByNovel(context, adRecommend.contentId, "adjustRecommend")
                                reportOperate("click")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        })
    }
}
