/*
 * Shows membership options as a single-choice list with a price unit. setOptions replaces the
 * options. A tap stores the new selectedPosition, tells the listener and rebinds all rows.
 * parseExcludedTypes loads type codes whose first-period offer should be hidden. bind then picks
 * the price, tip and per-month texts according to each option's type. getSelectedOption and
 * setOptions access the list under the adapter's monitor.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.VipOption;
import com.mayday.readit.R;

import app.util.ListUtils;
import app.util.CountFormatter;
import app.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import listener.ClickListener;

/**
 * description: 会员选项列表adapter
 */
public class VipOptionAdapter extends RecyclerView.Adapter {

    public final LayoutInflater inflater;

    public final ArrayList<VipOption> options = new ArrayList<VipOption>();

    /**
     * setOptions does not reset this, so the index carries over to new data.
     */
    public int selectedPosition = 0;//默认选中为第一项
    public String priceUnit = "";

    public ItemSelectListener listener;

    public VipOptionAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public VipOption getSelectedOption() {
        synchronized (this) {
            // Returns null when the index is out of range, e.g. an empty list with the default
            // index 0.
            return selectedPosition >= 0 && selectedPosition < options.size() ? options.get(selectedPosition) : null;
        }
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public final ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            Object tag = v.getTag(R.id.tag_0);
            Object position = v.getTag(R.id.tag_1);
            // Taps whose tags are missing or of another type are ignored.
            if (tag instanceof VipOption && position instanceof Integer) {
                VipOption item = (VipOption) tag;
                int pos = (int) position;
                selectedPosition = pos;
                if (listener != null) {
                    listener.onItemSelected(item, selectedPosition);
                }
                notifyDataSetChanged();
            }
        }
    };

    //不需要展示的首月，首季度，首年
    public final ArrayList<Integer> excludedTypes = new ArrayList<Integer>();

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void bindOption(VipOptionViewHolder holder, int position) {
        holder.bind(options.get(position), position, excludedTypes, selectedPosition, priceUnit);
    }

    @Override
    public VipOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VipOptionViewHolder(inflater.inflate(R.layout.view_option_item_layout, parent, false), clickListener);
    }

    /**
     * Appends to excludedTypes without clearing it; if the string is not a valid JSON array
     * nothing is added, and optInt adds 0 for entries that cannot be read as a number.
     */
    public void parseExcludedTypes(String optionExceptCombo) {
        try {
            JSONArray jsonArray = new JSONArray(optionExceptCombo);
            for (int i = 0; i < jsonArray.length(); i++) {
                int item = jsonArray.optInt(i);
                excludedTypes.add(item);
            }
        } catch (Exception e) {
        }
    }

    public void setOptions(List<VipOption> data, String priceUnit) {
        // The unit is stored even when the list itself does not change.
        this.priceUnit = priceUnit;
        boolean updated = false;
        synchronized (this) {
            // updated stays false only when the list was empty and the new data is empty too, and
            // only then is the notify skipped.
            if (options.size() > 0) {
                options.clear();
                updated = true;
            }
            if (!ListUtils.isEmpty(data)) {
                options.addAll(data);
                updated = true;
            }
        }
        if (updated) {
            notifyDataSetChanged();
        }

    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOption((VipOptionViewHolder) holder, position);
    }


    public static class VipOptionViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View selectBgView;//选中背景图
        public BaseTextView tipsTv;
        public BaseTextView titleTv;
        public BaseTextView freeCoinTv;
        public BaseTextView priceTv;
        public BaseTextView perMonthTv;
        public BaseTextView priceUnitTv;

        public VipOptionViewHolder(View itemView, ClickListener listener) {
            super(itemView);
            this.rootView = itemView;
            selectBgView = itemView.findViewById(R.id.selectBg);
            tipsTv = itemView.findViewById(R.id.tips);
            titleTv = itemView.findViewById(R.id.title_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            perMonthTv = itemView.findViewById(R.id.tvPerMonth);
            priceUnitTv = itemView.findViewById(R.id.price_unit_tv);
            freeCoinTv = itemView.findViewById(R.id.tv_free_coin);
            rootView.setOnClickListener(listener);
        }

        public void bind(VipOption data, int position, ArrayList<Integer> excludedTypes, int selectedPosition, String priceUnit) {
            rootView.setTag(R.id.tag_0, data);
            rootView.setTag(R.id.tag_1, position);
            // The highlight is hidden with INVISIBLE so the row keeps its layout size.
            selectBgView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            priceUnitTv.setText(priceUnit);
            // Hidden by default; only the quarter and year types make it visible again.
            perMonthTv.setVisibility(View.INVISIBLE);
            titleTv.setText(data.getName());
            // A positive free-coin amount N is shown as "+N"; zero or less hides the view.
            if(data.getFreeCoin()>0){
                freeCoinTv.setVisibility(View.VISIBLE);
                freeCoinTv.setText("+"+data.getFreeCoin());
            }else{
                freeCoinTv.setVisibility(View.INVISIBLE);
            }
            int type = data.getType();
            Context context = tipsTv.getContext();
            // Types 4–6 show the first-period price and a tip unless that type is excluded, and
            // types 1–3 show the plain amount; any other type matches no case, so its price and
            // tip are not set by this bind.
            switch (type) {
                case 4:
                    if (!excludedTypes.contains(4)) {
                        // The tip is set only when a context exists; the price is set either way.
                        if (context != null) {
                            tipsTv.setText(context.getString(R.string.vip_first_month_subscription, context.getString(R.string.vip_item_title_1st)));
                            tipsTv.setVisibility(View.VISIBLE);
                        }
                        priceTv.setText(CountFormatter.formatCents(data.getFirstAmount()));
                        break;
                    } else {
                        priceTv.setText(CountFormatter.formatCents(data.getAmount()));
                        tipsTv.setVisibility(View.INVISIBLE);
                        break;
                    }
                case 5:
                    if (!excludedTypes.contains(5)) {
                        if (context != null) {
                            tipsTv.setText(context.getString(R.string.vip_first_quarter_subscription, context.getString(R.string.vip_item_title_1st)));
                            tipsTv.setVisibility(View.VISIBLE);
                        }
                        priceTv.setText(CountFormatter.formatCents(data.getFirstAmount()));
                        // The monthly figure is derived from the first-period amount spread over 3
                        // months.
                        perMonthTv.setText(TextFormatter.formatPricePerMonth(priceUnit,perMonthTv.getContext(), data.getFirstAmount(), 3));
                        perMonthTv.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        priceTv.setText(CountFormatter.formatCents(data.getAmount()));
                        perMonthTv.setText(TextFormatter.formatPricePerMonth(priceUnit,perMonthTv.getContext(), data.getAmount(), 3));
                        perMonthTv.setVisibility(View.VISIBLE);
                        tipsTv.setVisibility(View.INVISIBLE);
                        break;
                    }
                case 6:
                    if (!excludedTypes.contains(6)) {
                        // Example: amount 12000 and first amount 9000 give 3000 for the tip; a
                        // first amount above the amount is clamped to 0.
                        long marketPrice = data.getAmount() - data.getFirstAmount();
                        marketPrice = marketPrice < 0 ? 0 : marketPrice;
                        if (context != null) {
                            tipsTv.setText(context.getString(R.string.vip_first_year_subscription, TextFormatter.formatPrice(priceUnit,marketPrice)));
                            tipsTv.setVisibility(View.VISIBLE);
                        }
                        priceTv.setText(CountFormatter.formatCents(data.getFirstAmount()));
                        // The yearly option is spread over 12 months for the per-month text.
                        perMonthTv.setText(TextFormatter.formatPricePerMonth(priceUnit,perMonthTv.getContext(), data.getFirstAmount(), 12));
                        perMonthTv.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        tipsTv.setVisibility(View.INVISIBLE);
                        priceTv.setText(CountFormatter.formatCents(data.getAmount()));
                        perMonthTv.setText(TextFormatter.formatPricePerMonth(priceUnit,perMonthTv.getContext(), data.getAmount(), 12));
                        perMonthTv.setVisibility(View.VISIBLE);
                        break;
                    }
                case 1:
                case 2:
                case 3:
                    priceTv.setText(CountFormatter.formatCents(data.getAmount()));
                    tipsTv.setVisibility(View.INVISIBLE);
                    break;
            }
        }

    }
}
