/*
 * Callback that reports the selected list item and its position.
 */
package app.home;

/**
 * description: 列表item选中监听
 */
public interface ItemSelectListener {
    void onItemSelected(Object itemData, int position);
}
