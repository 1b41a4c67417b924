/*
 * Keeps an MQTT connection open and turns incoming pushes into in-app local broadcasts. Bound
 * clients get the service through LocalBinder and then call connect with a broker config. Each
 * arriving message is unwrapped through two nested JSON strings and checked against a minimum app
 * version. PAYMENT_SUCCESS and ADJUST_RECOMMEND messages are rebroadcast as Parcelable entities,
 * and every parsed or failed message is reported through EventReporter. Destroying the service
 * disconnects the client.
 */
package com.pelnoren.audiobook.app.mqtt

import android.app.Service
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnoren.audiobook.app.base.BaseApplication
import com.pelnoren.audiobook.model.AdRecommendEntity
import com.pelnoren.audiobook.model.RechargeTypeEntity
import app.core.AppConfig
import app.event2.GlobalEventBus
import mqtt.MqttClientManager
import mqtt.QoS
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONException
import org.json.JSONObject
import app.user.BrokerConfig
import app.user.EventReporter
import app.util.ApiErrorHandler
import app.util.AppLogger
import app.util.TimeUtils

/**
 * 消息推送service，用于监听并接收实时消息
 *
 */
class MyMqttService : Service() {
    private var mqttClient: MqttClientManager? = null
    /**
     * Lazy, so every onBind returns the same LocalBinder instance.
     */
    private val binder = lazy { LocalBinder() }


    fun stopClient() {
        if (mqttClient != null) {
            mqttClient!!.disconnect()
        }
    }

    /**
     * Builds the report with msgType and receiveTime always present, and msgID and errorMessage
     * only when non-null.
     */
    fun reportMessage(msgType: String, msgID: String?, receiveTime: Long, errorMessage: String?) {
        val json = JSONObject()
        try {
            json.put("msgType", msgType)
            if (msgID != null) {
                json.put("msgID", msgID)
            }
            json.put("receiveTime", receiveTime)
            errorMessage?.let {
                json.put("errorMessage", it)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent2("mqttMessageUpload", json)
    }

    /**
     * Lets in-process clients reach the service directly after binding, so they can call connect
     * and stopClient.
     */
    inner class LocalBinder : Binder() {
        val service: MyMqttService
            get() = this@MyMqttService

    }

    fun getBinder(): LocalBinder = binder.value

    /**
     * Local broadcasts reach only receivers in this app's process; receivers filter on this action
     * and read the data_type and data_content extras.
     */
    fun broadcastData(type: String, content: Parcelable?) {
        val intent = Intent()
        intent.action = "com.pelnoren.audiobook.app.mqtt.content"
        intent.putExtra("data_type", type)
        intent.putExtra("data_content", content)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun connect(mqttConfigInfo: BrokerConfig) {
        val host = "tcp://" + mqttConfigInfo.host + ":" + mqttConfigInfo.port
        mqttClient = MqttClientManager(BaseApplication.getContext(), host, mqttConfigInfo.username)
        // Only the first entry of topics is passed, so topics must not be empty.
        mqttClient!!.connect2(mqttConfigInfo.topics[0], QoS.QOS_ONE, true, object : MqttCallback {
            override fun connectionLost(cause: Throwable?) {
                AppLogger.logDebug("log_mqtt", "connectionLost--->$cause")
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                AppLogger.logDebug("log_mqtt", "messageArrived--->$message")
                try {
                    if (message != null && message.payload != null) {
                        // Kotlin's String(ByteArray) decodes the payload as UTF-8.
                        val msg = String(message.payload)
                        // 消息不为空，才进行解析
                        if (!msg.isBlank()) {
                            var msgID: String? = null // 消息ID
                            val msgObj = JSONObject(msg)
                            // The outer JSON carries the real message as a string in "data";
                            // optString returns an empty string when the key is missing, which
                            // skips the message.
                            val dataStr = msgObj.optString("data")
                            if (!dataStr.isBlank()) { // 消息内容字段不为空
                                val jsonObject = JSONObject(dataStr)
                                // 消息的版本
                                val minVersion = jsonObject.optString("minVersion")
                                val msgType = jsonObject.optString("msgType")
                                msgID = jsonObject.optString("msgID")
                                AppLogger.logDebug("log_mqtt", "messageType--->$msgType")
                                val msgDataStr = jsonObject.optString("msgData")
                                if (!msgDataStr.isBlank()) { // 消息内容字段不为空
                                    val msgData = JSONObject(msgDataStr)
                                    AppLogger.logDebug("log_mqtt", "messageData--->$msgData")
                                    // Dispatch happens only when compareVersions returns zero or
                                    // more; otherwise the message is still reported below but
                                    // nothing is broadcast.
                                    if (ApiErrorHandler.compareVersions(AppConfig.getVersionName(), minVersion) >= 0) {
                                        when (msgType) {
                                            "PAYMENT_SUCCESS" -> {
                                                broadcastData(
                                                    msgType,
                                                    RechargeTypeEntity(msgData)
                                                )
                                                GlobalEventBus.postGlobal(2)
                                            }
                                            "ADJUST_RECOMMEND" -> {
                                                broadcastData(
                                                    msgType,
                                                    AdRecommendEntity(msgData)
                                                )
                                            }
                                            else -> {
                                            }
                                        }
                                    }
                                }
                                // Runs for every message with a non-blank data field, including
                                // unknown types, a blank msgData and messages stopped by the
                                // version check.
                                reportMessage(msgType, msgID, TimeUtils.getServerTimeMillis(), null);
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace();
                    reportMessage("error", null, TimeUtils.getServerTimeMillis(), e.message);
                }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                AppLogger.logDebug("log_mqtt", "deliveryComplete")
            }
        })
    }

    override fun onBind(intent: Intent?): IBinder {
        return getBinder()
    }

    override fun onDestroy() {
        AppLogger.logDebug("log_mqtt", "onDestroy")
        stopClient()
        super.onDestroy()
    }

    /**
     * Runs when this service, acting as a Context, unbinds a connection it made itself, not when a
     * client unbinds from it.
     */
    override fun unbindService(conn: ServiceConnection) {
        AppLogger.logDebug("log_mqtt", "unbindService")
        stopClient()
        super.unbindService(conn)
    }

}
