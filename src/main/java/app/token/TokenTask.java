/*
 * Task continuation that, once the task completes, passes the stored pair and the finished task to
 * the held instance's b method, then returns that same task as its result.
 */
package app.token;

import android.util.Pair;

import com.google.firebase.iid.a_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class TokenTask implements Continuation {
    public final a_2 instanceId;
    public final Pair tokenPair;

    public TokenTask(a_2 instanceId, Pair tokenPair) {
        this.instanceId = instanceId;
        this.tokenPair = tokenPair;
    }

    @Override
    public Object then(Task task) {
        instanceId.b(tokenPair, task);
        return task;
    }

}
