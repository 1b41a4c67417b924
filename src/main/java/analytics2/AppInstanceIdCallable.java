/*
 * Blocks the calling thread until the analytics app instance ID task finishes and returns its
 * result; Tasks.await throws if the task fails and must not run on the main thread.
 */
package analytics2;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class AppInstanceIdCallable implements Callable<Object> {

    public final FirebaseAnalytics analytics;

    public AppInstanceIdCallable(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final Object call() throws Exception {
        return Tasks.await(this.analytics.getAppInstanceId());
    }
}
