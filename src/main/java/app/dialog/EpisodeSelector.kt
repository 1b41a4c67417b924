package app.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import app.dialog2.BaseBottomSheetFragment
import app.user.PayInfoCache
import app.util.ParcelableCompat
import com.mayday.readit.R
import com.pelnoren.audiobook.model.EpisodeDetailEntity
import com.pelnoren.audiobook.model.MeldeLorInfo

/**
 * The unlock sheet of a locked episode: its price and the user's coin balance, a button that
 * unlocks it with coins (or asks to top up when the balance is short), the cached top-up offers
 * and the gift bag when one is offered. The host activity implements [Callback].
 */
class EpisodeSelector : BaseBottomSheetFragment() {

    /** What the sheet asks of its host screen. */
    interface Callback {
        fun onMeldeLorClicked(meldeLorInfo: MeldeLorInfo)
        fun onPayItemClicked(payInfo: com.pelnoren.audiobook.model.PayInfo)
        fun onRecharge()
        fun reloadEpisode(episodeDetailEntity: EpisodeDetailEntity, restart: Boolean)
    }

    /** A gift bag offer picked in a view that shows one. */
    interface EpisodeListener {
        fun onMeldeLorSelected(meldeLorInfo: MeldeLorInfo)
    }

    private var detail: EpisodeDetailEntity? = null
    private var meldeLor: MeldeLorInfo? = null
    private var root: View? = null

    override fun getLayoutId(): Int = R.layout.dialog_episode_unlock

    private fun host(): Callback? = activity as? Callback

    override fun onViewReady(view: View) {
        super.onViewReady(view)
        root = view
        // The episode and offer are read back from arguments, so a sheet the system recreated
        // has them too.
        detail = ParcelableCompat.getParcelable(arguments, "episode_detail", EpisodeDetailEntity::class.java)
        meldeLor = ParcelableCompat.getParcelable(arguments, "melde_lor", MeldeLorInfo::class.java)
        refresh()
    }

    /** Shows the current balance and offers again (after a top-up or a new user info). */
    fun refresh() {
        val view = root ?: return
        val episode = detail ?: return
        view.findViewById<TextView>(R.id.tv_price)?.text =
            getString(R.string.episode_unlock_price, episode.unlockAmount)
        view.findViewById<TextView>(R.id.tv_balance)?.text =
            getString(R.string.coin_tip_balance, episode.coinBalance.toInt())
        view.findViewById<TextView>(R.id.tv_unlock)?.setOnClickListener {
            if (episode.coinBalance >= episode.unlockAmount) {
                host()?.reloadEpisode(episode, episode.isAutoBuy == 1)
            } else {
                host()?.onRecharge()
            }
        }
        val items = view.findViewById<LinearLayout>(R.id.ll_pay_items)
        items?.removeAllViews()
        if (PayInfoCache.hasPayInfo()) {
            PayInfoCache.payInfoList?.forEach { payInfo ->
                val item = TextView(view.context)
                item.text = getString(R.string.episode_pay_item, payInfo.coin, payInfo.name ?: "")
                item.setTextColor(resources.getColor(R.color.yc_white, null))
                item.setPadding(0, 20, 0, 20)
                item.setOnClickListener { host()?.onPayItemClicked(payInfo) }
                items?.addView(item)
            }
        }
        val gift = meldeLor
        view.findViewById<TextView>(R.id.tv_gift)?.apply {
            if (gift != null && gift.isShow) {
                visibility = View.VISIBLE
                text = gift.titleText
                setOnClickListener { host()?.onMeldeLorClicked(gift) }
            } else {
                visibility = View.GONE
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(detail: EpisodeDetailEntity, meldeLor: MeldeLorInfo?): EpisodeSelector {
            return EpisodeSelector().also {
                it.arguments = bundleOf("episode_detail" to detail, "melde_lor" to meldeLor)
            }
        }
    }
}
