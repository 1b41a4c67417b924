/*
 * A thread pool that passes every submitted task through zzdd.zza().zza before queueing it, so the
 * pool only ever runs the wrapped form.
 */
package analytics2;

import com.google.android.gms.internal.measurement.zzdd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AnalyticsExecutor extends ThreadPoolExecutor {

   public AnalyticsExecutor(FirebaseAnalytics analytics, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue) {
      // The pool is always built with core size 0, at most one thread and a keep-alive of 30 in
      // the given unit. Queued tasks therefore run one at a time, and the single thread ends once
      // it has been idle that long.
      super(0, 1, 30L, unit, workQueue);
   }

   @Override
   public final void execute(Runnable r) {
      // Every task is wrapped by zzdd's wrapper before it is queued.
      super.execute(zzdd.zza().zza(r));
   }
}
