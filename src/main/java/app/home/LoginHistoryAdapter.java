/*
 * Binds rows of a login history list. Each item is cast to LoginHistoryFragmentBean, and its login
 * type picks both an icon and a label. Its time is formatted and inserted into a "last login"
 * line. Types 0 and 1 each get their own pair; every other value falls to the third pair.
 */
package app.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.model.LoginHistoryFragmentBean;
import com.mayday.readit.R;

import adapters.BaseAdapter;
import resource.ResourceUtils;
import app.util.TimeUtils;

import java.util.List;

/**
 * 登录方式：0：游客方式登录 1：手机号码登录，其他：google登录
 */
public class LoginHistoryAdapter extends BaseAdapter<Object, BaseViewHolder> {
    public LoginHistoryAdapter(List data) {
        super(R.layout.item_login_history_fragment, data);
        // Registers the row's item_history view so that taps on it reach the adapter's child click
        // listeners.
        addChildClickViewIds(R.id.item_history);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        // Every item in the list must be a LoginHistoryFragmentBean, or this cast throws
        // ClassCastException.
        convertLoginHistory(helper, (LoginHistoryFragmentBean) item);
    }

    public void convertLoginHistory(BaseViewHolder helper, LoginHistoryFragmentBean item) {
        ImageView icon = helper.getView(R.id.item_history_icon);
        TextView userId = helper.getView(R.id.item_history_type);
        if (item.getLoginType() == 0) {
            icon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.login_tourist));
            userId.setText(R.string.login_way_tourist);
        } else if (item.getLoginType() == 1) {
            icon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.login_cell_phone_80));
            userId.setText(R.string.login_way_phone);
        } else {
            icon.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.login_google));
            userId.setText(R.string.login_way_google);
        }
        // The time goes through String.valueOf and then Long.parseLong, so its text must be a
        // whole number, or NumberFormatException is thrown.
        String time = TimeUtils.formatDateTimeDefault(Long.parseLong(String.valueOf(item.getTime())));
        // The formatted time is the single argument of the last_login_time format string.
        helper.setText(R.id.item_history_date, getContext().getString(R.string.last_login_time, time));
    }
}
