/*
 * Lists invite codes as plain strings, one per row in a single layout; convert casts each item to
 * String and writes it into the row's text view.
 */
package app.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mayday.readit.R;

import java.util.List;

import app.recycler.SingleLayoutAdapter;

public class InviteCodeAdapter extends SingleLayoutAdapter {

    public InviteCodeAdapter(List list) {
        super(R.layout.item_add_invite_code_rv, list);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj) {
        convertCode(baseViewHolder, (String) obj);
    }

    public void convertCode(BaseViewHolder holder, String code) {
        holder.setText(R.id.item_addInviteCode_tv, code);
    }
}
