/*
 * Exposes the DataApi instance found for a context under a static name that DataOperateBase uses
 * for its size limit.
 */
package analytics;

import android.content.Context;

import analytics.core.DataApi;

public abstract class DataStorageBase extends DataApi {
    public static DataApi getStorage(Context context) {
        return DataApi.findInstance(context);
    }
}
