/*
 * Binds an invite screen with two row types: type 1 shows the invite code area and type 2 a reward
 * section. The code, status and status text live in adapter fields that setInviteInfo sets. When a
 * type 1 row is bound, convertTask stores that row's views in fields so that updateVisibility can
 * toggle them.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mayday.readit.R;

import app.core.AppConfig;
import app.user.IntHolder;

import java.util.List;

import app.recycler.MultiTypeAdapter;

public class InviteTaskAdapter extends MultiTypeAdapter {
    public String inviteCode, statusText;
    public TextView codeView,copyView,inviteNowView,statusView;
    public ImageView notStartedImage,dottedLine;
    public int status;

    public InviteTaskAdapter(List list) {
        super(list);
        addItemType(1, R.layout.item_invite_friends_code_layout);
        addItemType(2, R.layout.item_invite_friends_gold_layout);
        // Registers the invite-now and copy buttons so that the base adapter reports clicks on
        // them as child clicks.
        addChildClickViewIds(R.id.me_invite_immediately_invited, R.id.me_invite_copy);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj) {
        convertTask(baseViewHolder, (IntHolder) obj);
    }

    public void convertTask(BaseViewHolder holder, IntHolder item) {
        // The views are cached in fields before updateVisibility runs, because that method reads
        // the fields and not the holder.
        if(holder.getItemViewType() == 1){
            codeView = holder.getView(R.id.me_invite_code);
            copyView = holder.getView(R.id.me_invite_copy);
            dottedLine = holder.getView(R.id.dotted_line);
            inviteNowView = holder.getView(R.id.me_invite_immediately_invited);
            notStartedImage = holder.getView(R.id.activity_not_started_img);
            statusView = holder.getView(R.id.activity_not_started_tv);
            statusView.setText(statusText);
            // Status 1 and 2 both hide the code controls and show the not-started image and text;
            // any other status shows the controls and also writes the invite code.
            if (status == 1) {
                updateVisibility(status);
            } else if(status == 2) {
                updateVisibility(status);
            }else {
                updateVisibility(status);
                codeView.setText(inviteCode);
            }
        }else {
            TextView tvTitle = holder.findView(R.id.title_name);
            // findView can return null, so the title is checked before its width is switched to
            // wrap content for known packages.
            if(AppConfig.isKnownPackage() && tvTitle !=null){
                tvTitle.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    public void updateVisibility(int status) {
        // Each view depends only on whether status is 1 or 2. For example, status 0 shows the
        // code, copy, line and invite button and hides the image and status text.
        codeView.setVisibility(status == 1 || status == 2 ? View.GONE : View.VISIBLE);
        copyView.setVisibility(status == 1 || status == 2 ? View.GONE : View.VISIBLE);
        dottedLine.setVisibility(status == 1 || status == 2 ? View.GONE : View.VISIBLE);
        inviteNowView.setVisibility(status == 1 || status == 2 ? View.GONE : View.VISIBLE);
        notStartedImage.setVisibility(status == 1 || status == 2 ? View.VISIBLE : View.GONE);
        statusView.setVisibility(status == 1 || status == 2 ? View.VISIBLE : View.GONE);
    }

    public void setInviteInfo(String inviteCode, int status , String statusText){
        this.inviteCode = inviteCode;
        this.status = status;
        this.statusText = statusText;
        // Every row is refreshed because convertTask reads these stored values only on the next
        // bind.
        notifyDataSetChanged();
    }
}
