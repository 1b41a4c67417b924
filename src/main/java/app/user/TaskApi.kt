/*
 * Wraps the task and reward endpoints. Each method builds an ApiRequest with an anonymous
 * DataCallback, passes the path through setTag, the HTTP method through setListener and the
 * loading mode through setResponseListener, and then executes the request. The callback's
 * parseData turns the response JSON into a model. onSuccess then casts the result back to that
 * model type and hands it to the caller's lambda or listener. Failures reach the caller through
 * onFailure with the error code and message unchanged.
 */
package app.user

import android.content.Context
import method.HttpMethod
import network.LoadingMode
import com.pelnoren.audiobook.app.http.ApiRequest
import org.json.JSONObject

class TaskApi {

    /**
     * Posts a check-in using the default loading mode and passes the parsed CheckinInfo to
     * success.
     */
    fun checkIn(context: Context, success: (CheckinInfo) -> Unit, failed: (Int, String?) -> Unit) {
            ApiRequest.Builder(
                    context,
                    object : ApiRequest.DataCallback<Any>() {
                        // A null JSON body yields null; any other body becomes a CheckinInfo,
                        // which is the type onSuccess casts to.
                        override fun parseData(json: JSONObject?): CheckinInfo? {
                            return json?.let { return CheckinInfo(it) }
                        }

                        fun handleResult(data: CheckinInfo) {
                            success.invoke(data)
                        }

                        // The cast relies on parseData above having produced the data.
                        override fun onSuccess(data: Any?) {
                            handleResult(data as CheckinInfo)
                        }

                        override fun onFailure(errorCode: Int, errorMsg: String?) {
                            failed.invoke(errorCode, errorMsg)
                        }
                    }).setTag("/v3/{}/user/checkin")
                    .setListener(HttpMethod.POST)
                    .setResponseListener(LoadingMode.HTTP_LOADING_DEFAULT)
                    .create().execute()
    }

    /**
     * Shared by the read-task fetch and the read-task report; the reported flag tells the receiver
     * which of the two calls produced the task.
     */
    interface TaskInfoListener {
        fun onTaskInfo(task: ReadTimeTask, reported: Boolean)
        fun onError(code: Int, msg: String?)
    }

    /**
     * Sends a GET to the same path that reportReadProgress posts to, uses HTTP_LOADING_NONE, and
     * delivers the task with reported set to false.
     */
    fun fetchReadTasks(context: Context, listener: TaskInfoListener) {
        ApiRequest.Builder(
                context,
                object : ApiRequest.DataCallback<Any>() {
                    override fun parseData(json: JSONObject?): ReadTimeTask? {
                        return json?.let { return ReadTimeTask(it) }
                    }

                    fun handleResult(data: ReadTimeTask) {
                        listener.onTaskInfo(data, false)
                    }

                    override fun onSuccess(data: Any?) {
                        handleResult(data as ReadTimeTask)
                    }

                    // Errors from either read-task call reach onError on the same listener.
                    override fun onFailure(errorCode: Int, errorMsg: String?) {
                        listener.onError(errorCode, errorMsg)
                    }
                }).setTag("/v3/{}/user/dailytask/read")
                .setListener(HttpMethod.GET)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .create().execute()
    }

    /**
     * Posts the reading time for one chapter and delivers the updated task with reported set to
     * true.
     */
    fun reportReadProgress(context: Context, readTimeInSeconds:Int, novelId:Int,chapterIdx:Int, listener: TaskInfoListener) {
        // All values are sent as strings, with duration in seconds; for example, 90 seconds is
        // sent as "90". The novel key is spelled novelID.
        val params = HashMap<String,String>()
        params["novelID"] = novelId.toString()
        params["chapterIdx"] = chapterIdx.toString()
        params["duration"] = readTimeInSeconds.toString()
        ApiRequest.Builder(
                context,
                object : ApiRequest.DataCallback<Any>() {
                    override fun parseData(json: JSONObject?): ReadTimeTask? {
                        return json?.let { return ReadTimeTask(it) }
                    }

                    fun handleResult(data: ReadTimeTask) {
                        listener.onTaskInfo(data, true)
                    }

                    override fun onSuccess(data: Any?) {
                        handleResult(data as ReadTimeTask)
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String?) {
                        listener.onError(errorCode, errorMsg)
                    }
                }).setTag("/v3/{}/user/dailytask/read")
                .setListener(HttpMethod.POST)
                .setParams(params)
                .reset()
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .create().execute()
    }

    /**
     * Claims the reward for the given taskId and returns the granted CouponInfo.
     */
    fun claimReward(context: Context, taskId: String, success: (CouponInfo) -> Unit, failed: (Int, String?) -> Unit) {
        val params = HashMap<String,String>()
        params["taskId"] = taskId
        ApiRequest.Builder(
                context,
                object : ApiRequest.DataCallback<Any>() {
                    override fun parseData(json: JSONObject?): CouponInfo? {
                        return json?.let { return CouponInfo(it) }
                    }

                    fun handleResult(data: CouponInfo) {
                        success.invoke(data)
                    }

                    override fun onSuccess(data: Any?) {
                        handleResult(data as CouponInfo)
                    }

                    // The failure lambda receives the raw code and message; errorMsg may be null.
                    override fun onFailure(errorCode: Int, errorMsg: String?) {
                        failed.invoke(errorCode, errorMsg)
                    }
                }).setTag("/v3/{}/reward/claim")
                .setListener(HttpMethod.POST)
                .setParams(params)
                .setResponseListener(LoadingMode.HTTP_LOADING_DEFAULT)
                .create().execute()
    }

    /**
     * Loads the reward page as a TaskCenterInfo without the default loading mode.
     */
    fun fetchRewardPage(context: Context, success: (TaskCenterInfo) -> Unit, failed: (Int, String?) -> Unit) {
        ApiRequest.Builder(
                context,
                object : ApiRequest.DataCallback<Any>() {
                    override fun parseData(json: JSONObject?): TaskCenterInfo? {
                        return json?.let { return TaskCenterInfo(it) }
                    }

                    fun handleResult(data: TaskCenterInfo) {
                        success.invoke(data)
                    }

                    override fun onSuccess(data: Any?) {
                        handleResult(data as TaskCenterInfo)
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String?) {
                        failed.invoke(errorCode, errorMsg)
                    }
                }).setTag("/v3/{}/reward/page")
                .setListener(HttpMethod.GET)
                .setResponseListener(LoadingMode.HTTP_LOADING_NONE)
                .reset().create().execute()
    }

}
