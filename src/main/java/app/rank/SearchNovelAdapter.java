/*
 * Search result adapter that reuses the shared item binding unchanged. It differs only in its
 * layout and in the cover options it sets at construction.
 */
package app.rank;

import android.content.Context;

import com.mayday.readit.R;

import app.book.search.ItemAdapterBase;

import adapters.BaseAdapter;

public class SearchNovelAdapter extends ItemAdapterBase {

    public SearchNovelAdapter(Context context) {
        super(context);
        updateCoverOptions(context, 10, R.drawable.cover_bg_10);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_book_search_en_item;
    }

    @Override
    public void onBindItem(BaseAdapter.ItemHolder holder, int position) {
        super.onBindItem(holder, position);

    }
}
