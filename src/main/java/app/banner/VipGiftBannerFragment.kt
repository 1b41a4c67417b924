/*
 * Builds one banner page from a BannerGiftVipInfo passed in its arguments. The vipTitle picks the
 * view: a gift notice view for "type_gift", otherwise a VIP view. When the gift notice reports
 * that it has expired, the fragment posts a result on its parent fragment manager so the host can
 * react.
 */
package app.banner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.banner.fragment.PageFragmentBase
import app.util.AppLogger
import app.util.ParcelableCompat
import app.webintent.BannerVipView
import com.pelnoren.audiobook.model.BannerGiftVipInfo
import com.pelnoren.audiobook.widget.MeldeLorNoticeView
import bundle.BundleFactory

class VipGiftBannerFragment : PageFragmentBase() {
    //礼包信息

    private var info: BannerGiftVipInfo? = null
    private var bannerType = "type_vip"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        AppLogger.logDebug("log_vip_banner", "VipGiftBannerFragment --- onCreate")
        // When newInstance got null data, there are no arguments, and info stays null.
        info = arguments?.let {
            ParcelableCompat.getParcelable(
                it,
                "key_data_info",
                BannerGiftVipInfo::class.java as Class<BannerGiftVipInfo?>)
        }
        // A missing info or title falls back to "type_vip", so the VIP view is shown.
        bannerType = info?.vipTitle ?:"type_vip"
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.logDebug("log_vip_banner",
            "VipGiftBannerFragment --- onDestroy")
    }

    override fun createContentView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?,
    ): View {
        val ctx = inflater.context
        // Only the exact string "type_gift" selects the gift view; any other title, including the
        // default, selects BannerVipView.
        return when (bannerType) {
            "type_gift"->{//礼包
                MeldeLorNoticeView(this.activity,ctx).apply {
                    setMeldeLorData(info?.meldeLor)
                    // The expiry callback is routed through notifyGiftExpired, so the page does
                    // not need a reference to its host.
                    iMeldeLorListener = object : MeldeLorNoticeView.MeldeLorExpiredListener {
                        override fun onExpired() {
                            notifyGiftExpired()
                        }
                    }
                }
            }
            else -> {//vip
                BannerVipView(ctx,info)
            }
        }
    }

    companion object {
        fun newInstance(data: BannerGiftVipInfo?): PageFragmentBase {
            return VipGiftBannerFragment().apply {
                // With null data, no bundle is set, and onCreate then sees no arguments.
                data?.let {
                    val bundle = Bundle()
                    bundle.putParcelable("key_data_info", it)
                    arguments = bundle
                }
            }
        }
    }
    private fun notifyGiftExpired(){
        // Listeners registered on the parent fragment manager for "key_gift_bag_expired" receive
        // the bundle built by BundleFactory.create().
        parentFragmentManager.setFragmentResult("key_gift_bag_expired",  BundleFactory.create())
    }
}
