/*
 * Abstract callback with one method for a query error string and one for a successful QueryInfo.
 */
package app.ads;

import com.google.android.gms.ads.query.QueryInfo;

public abstract class AdQueryCallback {
    public abstract void onQueryError(String error);

    public abstract void onQuerySuccess(QueryInfo queryInfo);
}
