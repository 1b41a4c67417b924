/*
 * Shows stored login history in a list and, when an entry is tapped, starts the matching login in
 * the hosting LoginActivity. initViews builds the list, wires the click handler and loads history
 * from AccountApi; the data is replaced only when the list is non-empty. A click branches on login
 * type. Type 0 logs in with the device id. Type 1 passes the user id and the decrypted password to
 * startRegisterLogin. Type 2 calls onSignInClick.
 */
package user.home;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.user.AccountApi;

import base.BaseFragment;

import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.model.LoginHistoryFragmentBean;
import com.mayday.readit.R;

import app.core.AppConfig;
import app.core.DeviceInfo;

import app.home.LoginHistoryAdapter;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

import adapters.BaseAdapter;

import app.util.AesCrypto;

@TrackTitle(title = "登录-历史登录记录")
public class LoginHistoryFragment extends BaseFragment {
    public LoginHistoryAdapter historyAdapter;

    @Override
    public void initViews() {
        RecyclerView historyList = (RecyclerView) this.findView(R.id.login_history_rv);
        historyList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // The adapter starts with null data and is filled by loadHistory at the end of initViews.
        this.historyAdapter = new LoginHistoryAdapter(null);
        historyList.setAdapter(this.historyAdapter);
        historyList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = 0;
                outRect.left = 0;
                // Raw pixels, not dp, so the gap differs by screen density; only the top of each
                // item gets an offset.
                outRect.top = 15;
                outRect.bottom = 0;
            }
        });
        this.historyAdapter.setOnItemClickListener(this::onHistoryItemClick);
        this.loadHistory();
    }

    public String decryptPassword(String encryptPwd) {
        String CUSTOM_API_KEY = AppConfig.getApiKey();
        // The IV is the first 16 characters of the API key; a key shorter than 16 throws
        // StringIndexOutOfBoundsException.
        String CUSTOM_AES_IV = CUSTOM_API_KEY.substring(0, 16);
        return AesCrypto.decryptBase64(encryptPwd, CUSTOM_API_KEY, CUSTOM_AES_IV);
    }

    public void loadHistory() {
        AccountApi accountApi = new AccountApi();
        List historyList = accountApi.loadLoginHistory();
        // Null or empty history keeps the adapter's current data instead of clearing it.
        if (historyList != null && historyList.size() > 0 && this.historyAdapter != null) {
            this.historyAdapter.setNewData(historyList);
        }

    }

    public final void onHistoryItemClick(BaseAdapter adapter, View view, int position) {
        LoginHistoryFragmentBean loginHistoryFragmentBean = (LoginHistoryFragmentBean) ((LoginHistoryAdapter) adapter).getItem(position);
        FragmentActivity activity = this.getActivity();
        // Nothing happens when the fragment is detached or hosted by another activity, and login
        // types other than 0, 1 and 2 are ignored.
        if (activity != null && activity instanceof LoginActivity) {
            LoginActivity loginActivity = (LoginActivity) activity;
            if (loginHistoryFragmentBean.getLoginType() == 0) {
                loginActivity.loginWithAccount(DeviceInfo.getDeviceId());
            } else if (loginHistoryFragmentBean.getLoginType() == 1) {
                loginActivity.startRegisterLogin(String.valueOf(loginHistoryFragmentBean.getUserId()), this.decryptPassword(loginHistoryFragmentBean.getPassword()));
            } else if (loginHistoryFragmentBean.getLoginType() == 2) {
                loginActivity.onSignInClick(true);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.login_history_fragment;
    }

    /**
     * Applies the same non-empty rule as loadHistory to a list supplied by the caller.
     */
    public void showHistory(List list) {
        if (list != null && list.size() > 0 && this.historyAdapter != null) {
            this.historyAdapter.setNewData(list);
        }

    }
}
