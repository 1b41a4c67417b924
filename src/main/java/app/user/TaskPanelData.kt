package app.user

import com.pelnoren.audiobook.model.FloatWindowInfo
import com.pelnoren.audiobook.model.MeldeLorInfo

/**
 * meldeLor is the only nullable field.
 */
class TaskPanelData(
    val list:List<*>,
    val floatWindow:FloatWindowInfo,
    val taskTips:TaskTip,
    val meldeLor:MeldeLorInfo?,
)
