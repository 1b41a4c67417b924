package app.user

import org.json.JSONObject

class TaskTip(json: JSONObject?) {
    var taskId = ""
    /**
     * -1 marks a tip never parsed; parsed JSON gives 0 when "isDone" is missing.
     */
    var isDone = -1
    var tipMsg = ""

    init {
        if (null != json) {
            // The key is "taskID" with upper-case ID.
            taskId = json.optString("taskID")
            isDone = json.optInt("isDone")
            tipMsg = json.optString("tipMsg")
        }
    }
}
