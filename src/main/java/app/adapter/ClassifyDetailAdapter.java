/*
 * Supplies a book-list adapter whose rows use the classify-detail layout and whose end label is a
 * finished or not-finished string, leaving all other binding to ItemAdapterBase.
 */
package app.adapter;

import android.content.Context;

import com.pelnoren.audiobook.model.NovelInfo;
import com.mayday.readit.R;

import java.util.ArrayList;

import adapters.BaseAdapter;
import app.book.search.ItemAdapterBase;

public class ClassifyDetailAdapter extends ItemAdapterBase {

    public ClassifyDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void bindViewHolder(BaseAdapter.ItemHolder holder, int index) {
        super.bindViewHolder(holder, index);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_classify_detail_book;
    }


    @Override
    public String getEndText(Context context, NovelInfo novelInfo) {
        // A getFinish() value of 1 picks the finished label; any other value, including 0, picks
        // the not-finished one.
        return context.getString(novelInfo.getFinish() == 1 ? R.string.home_page_head_end_en : R.string.classify_filter_finish_no);
    }

    public ArrayList getBookList() {
        return (ArrayList)this.items;
    }
}
