/*
 * Keeps a single "type_gift" entry in the banner's data list in step with the gift info it is
 * given, and builds one page fragment per entry. updateGiftBanner adds, refreshes or removes that
 * entry, then tries to scroll the pager to the gift page. createFragment is the hook through which
 * the base adapter gets pages for its data.
 */
package app.banner

import androidx.fragment.app.FragmentManager
import app.banner.fragment.BannerAdapter
import app.banner.fragment.PageFragmentBase
import app.util.AppLogger
import com.pelnoren.audiobook.model.BannerGiftVipInfo
import com.pelnoren.audiobook.model.MeldeLorInfo
import com.pelnoren.audiobook.widget.banner.BannerView

class VipGiftBannerAdapter(fragmentManager: FragmentManager, bannerView: BannerView) :
    BannerAdapter(fragmentManager, bannerView) {
    fun createItemFragment(data: BannerGiftVipInfo?): PageFragmentBase {
        AppLogger.logDebug("log_vip_banner",
            "VipGiftBannerAdapter --- getItemFragment")
        return VipGiftBannerFragment.newInstance(data)
    }


    fun updateGiftBanner(info: MeldeLorInfo?, bannerList: MutableList<BannerGiftVipInfo?>) {
        // Finds the first entry whose vipTitle is "type_gift"; the safe call skips null entries.
        val bannerGiftVipInfo = bannerList.find { it?.vipTitle == "type_gift"  }
        if (info!=null){
            if (bannerGiftVipInfo!=null){
                // The existing entry is changed in place, and setData is not called on this path.
                bannerGiftVipInfo.meldeLor = info
            }else{
                val temp =  BannerGiftVipInfo()
                temp.vipTitle = "type_gift"
                temp.meldeLor = info
                // The new entry goes in at index 0, so the gift page comes before every other
                // page.
                bannerList.add(0,temp)
                this.setData(bannerList)
            }
            // Any exception from the casts or the lookup below is printed and ignored, so the data
            // update above stands.
            try {
                // Move to the gift page unless it is already the current one
                val currentType = (fragments?.get(this.getBannerViewPager()?.currentItem ?: 0) as BannerGiftVipInfo?)?.vipTitle
                if (currentType != "type_gift") {
                    // The result is -1 when fragments is null or has no gift entry, and in that
                    // case the pager is left where it is.
                    val index = fragments?.indexOfFirst { (it as BannerGiftVipInfo?)?.vipTitle=="type_gift" } ?:-1
                    if (index>-1){
                        this.getBannerViewPager()?.currentItem = index
                    }
                }
            } catch (e: Exception) {
               e.printStackTrace()
            }
        }else{
            // A null info removes the gift entry, and the list is handed back to setData only when
            // something was removed.
            if (bannerGiftVipInfo!=null) {
                bannerList.remove(bannerGiftVipInfo)
                this.setData(bannerList)
            }
        }
    }

    override fun createFragment(data: Any?): PageFragmentBase {
        // Any data that is not a BannerGiftVipInfo or null throws ClassCastException here.
        return createItemFragment(data as BannerGiftVipInfo?)
    }
}
