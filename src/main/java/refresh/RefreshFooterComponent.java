/*
 * A refresh component that can also be told whether more data remains; setNoMoreData returns a
 * boolean result.
 */
package refresh;

public interface RefreshFooterComponent extends RefreshComponent {
    boolean setNoMoreData(boolean noMoreData);
}
