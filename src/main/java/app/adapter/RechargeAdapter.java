/*
 * Lists coin recharge packages in a RecyclerView and reports the tapped package to a
 * PayClickListener. bind stores each row's PayInfo as the item view's tag under tag_0, and one
 * shared ClickListener reads that tag on click, so a tap reports the package last bound to that
 * row. Prices are formatted with the currency name passed to setItems.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.model.PayInfo;
import com.mayday.readit.R;

import app.util.ListUtils;
import app.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import listener.ClickListener;

public class RechargeAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    public final List items;
    public final PayClickListener payListener;
    /**
     * One instance is shared by every holder; a null view, a null payListener or a missing PayInfo
     * tag produces no callback.
     */
    public final ClickListener clickListener = new ClickListener(){
        @Override
        public void onViewClick(View view) {
            if (view != null && payListener != null) {
                Object object = view.getTag(R.id.tag_0);
                if (object instanceof PayInfo) {
                    payListener.onPayClick((PayInfo) object);
                }
            }
        }
    };
    /**
     * Currency name, empty until setItems runs, and read at bind time for every row.
     */
    public String currency;


    public RechargeAdapter(Context context, PayClickListener payListener) {
        this.currency = "";
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList();
        this.payListener = payListener;
    }

    public final PayInfo getItem(int i) {
        return i < this.items.size() ? (PayInfo) this.items.get(i) : null;
    }

    public void bindItem(RechargeViewHolder holder, int index) {
        holder.bind(getItem(index), index == getItemCount() - 1, currency);
    }

    @Override
    public RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemRoot = this.inflater.inflate(R.layout.golden_recharge_activity_item, parent, false);
        return new RechargeViewHolder(itemRoot, clickListener);
    }

    /**
     * The refresh is skipped only when both the old and new lists are empty. For example, 3 old
     * items and an empty new list are cleared and refreshed, while 0 and 0 returns early. The
     * currency is still updated on that early return, so rows show the new name only at their next
     * bind.
     */
    public void setItems(List list, String coinName) {
        boolean flag = false;
        this.currency = coinName;
        if (this.items.size() > 0) {
            this.items.clear();
            flag = true;
        }

        if (!ListUtils.isCollectionEmpty(list)) {
            this.items.addAll(list);
        } else if (!flag) {
            return;
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        this.bindItem((RechargeViewHolder) viewHolder, index);
    }

    public interface PayClickListener {
        void onPayClick(PayInfo payInfo);
    }


    /**
     * Holder for one package row; its views are looked up once and the shared click listener is
     * attached at creation.
     */
    public static class RechargeViewHolder extends RecyclerView.ViewHolder {
        public final TextView discountView;
        public final TextView coinNumView;
        public final TextView giveCoinView;
        public final Group giveGroup;
        public final TextView priceView;


        public RechargeViewHolder(View view, ClickListener clickListener) {
            super(view);// 構建 item view
            this.discountView = (TextView) view.findViewById(R.id.tv_discount_percent);
            this.coinNumView = (TextView) view.findViewById(R.id.tv_recharge_coin_num);
            this.giveCoinView = (TextView) view.findViewById(R.id.tv_recharge_coin_give_num);
            this.giveGroup = (Group) view.findViewById(R.id.group_give_coin);
            this.priceView = (TextView) view.findViewById(R.id.tv_coin_price);
            super.itemView.setOnClickListener(clickListener);
        }

        public void bind(PayInfo payInfo, boolean isLast, String currency) {
            if (payInfo != null) {
                // A bonus above zero shows both the give group and the discount badge; zero or a
                // negative bonus hides both.
                boolean hasGive = payInfo.getAddCoin() > 0;
                int visibility = hasGive ? View.VISIBLE : View.GONE;
                this.giveGroup.setVisibility(visibility);
                this.discountView.setVisibility(visibility);
                // The tag is set here so that the shared click listener knows which package this
                // row shows.
                this.itemView.setTag(R.id.tag_0, payInfo);
                // The count shown is getCoin() minus getAddCoin(), so a coin value of 1200 with an
                // addCoin of 200 shows 1000, with the 200 on the give line.
                this.coinNumView.setText(String.valueOf(payInfo.getCoin() - payInfo.getAddCoin()));
                this.priceView.setText(TextFormatter.formatPrice(currency, payInfo.getAmount()));
                this.giveCoinView.setText(this.itemView.getContext().getString(R.string.recharge_add_coin, payInfo.getAddCoin()));
                this.discountView.setText(this.itemView.getContext().getString(R.string.recharge_add_coin_percent, payInfo.getAddRatio()));
            }

        }

    }
}
