/*
 * Parses one payment-center JSON response into public fields, which are read back through getters.
 * The constructor reads everything in one pass. Numbers and flags come from opt calls, which
 * default to 0 or false when a key is absent. Nested objects (chapter, float window, gear setting,
 * third-party ad limit and the meldeLor object) are built only when their key is present;
 * otherwise the field stays null. The recommend list is turned into NovelInfo objects by
 * parseRecommendList.
 */
package app.user;

import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayCenterInfo {
    public GearConfig setting; // 配置信息
    public ChapterInfo chapter;
    public boolean isEject;
    public long coinBalance;                   // 金币余额
    public long couponBalance;                 // 代抵用券余额
    public int rewardCoin;        //  赏金
    public int cost;               //消费金币
    public boolean isAutoBuy;
    public List<NovelInfo> novelList;
    public FloatWindowInfo floatWindow;    //浮窗
    public PlayLimit thirdAd;
    public int readDurationReportInterval; // 小说阅读时长汇报间隔
    public MeldeLorInfo meldeLor;
    public int markStatus;

    public boolean isPraise() {
        return isPraise;
    }

    /**
     * Declared after its getter. The constructor fills it from the isPraise key, and it is false
     * when that key is absent.
     */
    public boolean isPraise;

    /**
     * data must not be null, because the first has call dereferences it.
     */
    public PayCenterInfo(JSONObject data) {
        if (data.has("chapter"))
            chapter = new ChapterInfo(data.optJSONObject("chapter"));
        coinBalance = data.optLong("coinBalance");
        couponBalance = data.optLong("couponBalance");
        cost = data.optInt("cost");
        if(data.has("recommendList")){
            parseRecommendList(data.optJSONArray("recommendList"));
        }
        if(data.has("floatWindow")){
            floatWindow=new FloatWindowInfo(data.optJSONObject("floatWindow"));
        }
        isEject = data.optBoolean("isEject");
        isPraise = data.optBoolean("isPraise");

        rewardCoin = data.optInt("rewardCoin");
        if(data.has("setting")){
            setting = new GearConfig(data.optJSONObject("setting"));
        }
        // Unlike chapter, floatWindow and setting, thirdAd is built only if the value is also a
        // JSON object, not just a key that is present.
        if(data.has("thirdAd")&&data.optJSONObject("thirdAd")!=null){
            thirdAd=new PlayLimit(data.optJSONObject("thirdAd"));
        }
        isAutoBuy = data.optBoolean("isAutoBuy");
        // The key is read with a capital R. JSON keys are case-sensitive, so a response that only
        // sends readDurationReportInterval leaves this field at 0.
        readDurationReportInterval = data.optInt("ReadDurationReportInterval");
        markStatus = data.optInt("markStatus");
        JSONObject meldelor = data.optJSONObject("meldeLor");
        // The field is set to null explicitly when the key is missing or its value is not an
        // object.
        if (meldelor != null)
            meldeLor = new MeldeLorInfo(meldelor);
        else
            meldeLor = null;
    }

    public GearConfig getSetting() {
        return setting;
    }

    public ChapterInfo getChapter() {
        return chapter;
    }

    public boolean isEject() {
        return isEject;
    }

    public long getCoinBalance() {
        return coinBalance;
    }

    public long getCouponBalance() {
        return couponBalance;
    }

    public FloatWindowInfo getFloatWindow() {
        return floatWindow;
    }


    public MeldeLorInfo getMeldeLor()
    {
        return meldeLor;
    }

    public int getMarkStatus()
    {
        return markStatus;
    }

    public List<NovelInfo> getNovelList() {
        return novelList;
    }

    /**
     * novelList stays null when recommendList is absent or empty. A non-empty array yields one
     * NovelInfo per element, in array order.
     */
    public void parseRecommendList(JSONArray data){
        if(data!=null&&data.length()>0){
            novelList=new ArrayList<>();
            for(int i=0;i<data.length();++i){
                NovelInfo novelInfo=new NovelInfo(data.optJSONObject(i));
                novelList.add(novelInfo);
            }
        }
    }

    public int getReadDurationReportInterval()
    {
        return readDurationReportInterval;
    }

    public int getRewardCoin() {
        return rewardCoin;
    }


    public boolean isAutoBuy() {
        return isAutoBuy;
    }

    public PlayLimit getThirdAd() {
        return thirdAd;
    }
}
