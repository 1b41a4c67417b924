/*
 * Shows invited friends in a single layout, with a date and the friend's user id on each row.
 */
package app.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.model.UserInviteFriendInfo;
import com.mayday.readit.R;

import app.core.AppConfig;
import app.util.TimeUtils;

import java.util.List;

import app.recycler.SingleLayoutAdapter;

public class InviteFriendAdapter extends SingleLayoutAdapter {

    public InviteFriendAdapter(List list) {
        super(R.layout.item_user_invite_friends, list);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj) {
        convertFriend(baseViewHolder, (UserInviteFriendInfo) obj);
    }

    public void convertFriend(BaseViewHolder baseViewHolder, UserInviteFriendInfo userInviteFriendInfo) {
        // For known packages, successTime is turned into a string and parsed as a long before
        // localized formatting, so a value that is not a plain number throws
        // NumberFormatException. Otherwise the ready-made getDate() string is shown.
        baseViewHolder.setText(R.id.itemInviteFriend_data, AppConfig.isKnownPackage() ? TimeUtils.formatDateLocalized(Long.parseLong(String.valueOf(userInviteFriendInfo.getSuccessTime()))) : userInviteFriendInfo.getDate()).setText(R.id.itemInviteFriend_id, String.valueOf(userInviteFriendInfo.getUserId()));
    }
}
