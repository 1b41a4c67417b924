/*
 * Shows user or system notices with a title, release time and linked content. A tap on a link in
 * the content goes to openLink, which builds a web intent router flagged by the adapter's type.
 */
package app.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.app.base.BaseEmojiTextView;
import com.pelnoren.audiobook.model.UserNoticeInfo;
import com.mayday.readit.R;

import app.util.TimeUtils;
import app.webintent.WebIntentRouter;

import java.util.List;

import app.recycler.SingleLayoutAdapter;

public class NoticeAdapter extends SingleLayoutAdapter {
    public final int type;

    public NoticeAdapter(List list,int type) {
        super(R.layout.item_user_message, list);
        this.type = type;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj) {
        convertNotice(baseViewHolder, (UserNoticeInfo) obj);
    }

    public void convertNotice(BaseViewHolder holder, UserNoticeInfo noticeInfo) {
        holder.setText(R.id.itemUserMessage_name, noticeInfo.getTitle()).setText(R.id.itemUserMessage_data, TimeUtils.formatDateTimeLocalized(noticeInfo.getReleaseTime()));
        BaseEmojiTextView baseEmojiTextView = (BaseEmojiTextView) holder.getView(R.id.itemUserMessage_content);
        baseEmojiTextView.setLinkHasUnderline(true);
        // The movement method makes links respond to touch, and the listener set below receives
        // the tapped link text.
        baseEmojiTextView.setMovementMethod(new BaseEmojiTextView.LinkTouchMovementMethod());
        // The content is placed into the mssage_link format string rather than shown as it
        // arrives.
        baseEmojiTextView.setText(getContext().getString(R.string.mssage_link, noticeInfo.getContent()));
        baseEmojiTextView.setOnLinkClickListener(link -> openLink(link));
    }

    public final void openLink(String link) {
        // Type 0 marks the link as coming from a user notice and type 1 from a system notice; any
        // other value sets neither flag.
        new WebIntentRouter.Builder(getContext()).setLink(link).setUserNotice(type == 0).setSystemNotice(type == 1).build().tryOpen();
    }
}
