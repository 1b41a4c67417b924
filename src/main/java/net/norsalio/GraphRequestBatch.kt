/*
 * Holds an ordered list of GraphRequest objects that runs as one batch through GraphRequest's
 * static batch methods. Every list operation delegates to a private copy of the requests passed
 * in, so later changes to the caller's collection do not reach the batch. Each instance takes a
 * distinct id from a shared counter, and callbacks are kept in insertion order without duplicates.
 */
package net.norsalio

import android.os.Handler
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import java.util.AbstractList
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class GraphRequestBatch : AbstractList<GraphRequest> {
    private var tag: String? = null
    private var timeout: Int = 0
    private var callbackHandler: Handler? = null

    val requests: MutableList<GraphRequest>
    /**
     * Ids come from a process-wide atomic counter, so the first batch created gets "1", the next
     * "2", and so on, even when batches are created on different threads.
     */
    val batchId: String = idGenerator.incrementAndGet().toString()
    val callbacks: MutableList<Callback> = ArrayList()


    fun getTimeout(): Int = timeout


    fun getTag(): String? = tag

    constructor(requests: Collection<GraphRequest>) : super() {
        // Copied so the batch owns its list, and the AbstractList methods below edit only this
        // copy.
        this.requests = ArrayList(requests)
    }

    constructor(vararg requests: GraphRequest) : super() {
        this.requests = ArrayList(requests.asList())
    }

    override fun get(index: Int): GraphRequest {
        return this.requests.get(index)
    }

    override fun set(index: Int, element: GraphRequest): GraphRequest {
        return this.requests.set(index, element)
    }

    override val size: Int get() = this.requests.size

    override fun add(element: GraphRequest): Boolean {
        return this.requests.add(element)
    }

    override fun removeAt(index: Int): GraphRequest {
        return this.requests.removeAt(index)
    }

    override fun add(index: Int, element: GraphRequest) {
        this.requests.add(index, element)
    }

    override fun clear() {
        this.requests.clear()
    }

    fun addCallback(callback: Callback) {
        // Duplicates are judged by equals, so adding the same callback twice keeps one entry.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun executeAsync(): GraphRequestAsyncTask {
        return executeAsyncTask()
    }

    fun executeAsyncTask(): GraphRequestAsyncTask {
        // Passes the whole batch, with its requests in list order, to the static asynchronous
        // executor.
        return GraphRequest.executeBatchAsync(this)
    }

    fun executeAndWait(): List<GraphResponse> {
        return executeBlocking()
    }

    fun executeBlocking(): List<GraphResponse> {
        // Returns whatever list the static batch executor produces for this batch.
        return GraphRequest.executeBatchAndWait(this)
    }

    val callbackHandler_ get() = callbackHandler
    fun setCallbackHandler_(value: Handler?) {
        this.callbackHandler = value
    }

    companion object {
        // Source of the per-batch ids
        private val idGenerator = AtomicInteger()
    }

    interface Callback {
        fun onBatchStart(graphRequestBatch: GraphRequestBatch)
    }
}
