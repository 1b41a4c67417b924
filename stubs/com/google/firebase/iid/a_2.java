package com.google.firebase.iid;

import android.util.Pair;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Instance ID's request deduplicator under the name the app's shrunk build
 * gives it (the real class is package-private in firebase-iid): the token requests in flight,
 * keyed by (sender, scope), so that one request serves every caller until it finishes. b is run
 * when a request finishes: it drops the request from the table and passes its task on.
 */
public final class a_2 {

    public final Map<Pair<String, String>, Task> requests = new HashMap<>();

    public synchronized Task b(Pair key, Task task) {
        requests.remove(key);
        return task;
    }
}
