/*
 * Owns one MQTT client. The constructor builds the client id from the channel and device id and
 * sets up the connection options. connect2 connects and subscribes once the connection succeeds,
 * and every connect result is reported as an mqttConnect event. A single connect listener handles
 * the first connection, the retries after a failure, and the reconnects after connectionLost,
 * which CallbackWrapper first forwards to the caller's callback.
 */
package mqtt

import android.content.Context
import app.core.AppContext
import app.core.AppConfig
import app.core.DeviceInfo
import app.user.EventReporter
import app.util.AppLogger
import app.util.StringCodec
import com.pelnoren.mqtt.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONException
import org.json.JSONObject

class MqttClientManager(context: Context, serverUrl: String, name: String) {
    private val client: MqttAndroidClient
    private val options: MqttConnectOptions
    private var connectListener: IMqttActionListener? = null

    private var lastFailureTime: Long = 0
    private val reconnectIntervalMillis: Long = 5000

    init {
        val channel = AppConfig.getChannel()
        val deviceId = DeviceInfo.getDeviceId()
        // Only the first four characters of the device id go into the client id; for example,
        // channel abc with id 1a2b9f gives android_abc_1a2b.
        val suffix = deviceId.substring(0, 4)
        val clientId = "android_" + channel + "_" + suffix
        val password = StringCodec.readSecret(AppContext.getContext())

        client = MqttAndroidClient(context, serverUrl, clientId)
        options = MqttConnectOptions()
        // Clean session is off, so the broker keeps this client's session between connections; the
        // connect timeout is 30 seconds and the keep-alive is 10 seconds.
        options.setCleanSession(false)
        options.setConnectionTimeout(30)
        options.setKeepAliveInterval(10)
        options.setUserName(name)
        options.setPassword(password?.toCharArray())
        options.getDebug()
    }

    fun connect2(topic: String, qos: QoS, reconnect: Boolean, mqttCallback: MqttCallback) {
        client.setCallback(CallbackWrapper(mqttCallback, this))
        // The listener is built only on the first call, so later calls keep the topic, qos and
        // reconnect flag of that first call.
        if (connectListener == null) {
            connectListener = object : IMqttActionListener {
                override fun onSuccess(iMqttToken: IMqttToken?) {
                    AppLogger.logDebug("log_mqtt", "connect success")
                    notifyStatus(1, null)
                    subscribe(topic, qos)
                }

                override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
                    AppLogger.logDebug("log_mqtt", "connect onFailure-->" + (throwable?.message ?: "null"))

                    // Report a failed connection at most once per interval
                    val currentTime = System.currentTimeMillis()
                    // lastFailureTime starts at 0, so the first failure is always reported. For
                    // example, failures at T, T+3000 and T+6000 ms are reported at T and T+6000
                    // only. The retry below is not throttled.
                    if (currentTime - lastFailureTime > reconnectIntervalMillis) {
                        lastFailureTime = currentTime
                        notifyStatus(0, throwable?.message)
                    }
                    // Retries at once with the same options and listener, so repeated failures
                    // keep reconnecting for as long as reconnect is true.
                    if (reconnect) {
                        client.connect(options, null, connectListener)
                    }
                }
            }
        }
        client.connect(options, null, connectListener)
    }

    fun disconnect() {
        client.disconnect()
    }

    /**
     * Status 1 is sent on connect success and 0 on connect failure; the message is added only when
     * it is non-null.
     */
    fun notifyStatus(status: Int, message: String?) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("status", status)
            if (message != null) {
                jsonObject.put("message", message)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent2("mqttConnect", jsonObject)
    }

    private fun subscribe(topic: String, qos: QoS) {
        client.subscribe(topic, qos.level, null, SubscribeListener())
    }

    /**
     * Forwards every callback to the caller's MqttCallback. When connectionLost arrives with a
     * non-null cause, it also reconnects through the shared connectListener, which subscribes
     * again on success.
     */
    private class CallbackWrapper(private val callback: MqttCallback, private val manager: MqttClientManager) : MqttCallback {
        override fun connectionLost(cause: Throwable?) {
            callback.connectionLost(cause)
            if (cause != null) {
                manager.client.connect(manager.options, null, manager.connectListener)
            }
        }

        override fun messageArrived(topic: String?, message: MqttMessage?) {
            callback.messageArrived(topic, message)
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
            callback.deliveryComplete(token)
        }
    }

    /**
     * Only logs the outcome of a subscribe; failures are not retried.
     */
    private class SubscribeListener : IMqttActionListener {
        override fun onSuccess(iMqttToken: IMqttToken?) {
            AppLogger.logDebug("log_mqtt", "subscribe onSuccess")
        }

        override fun onFailure(iMqttToken: IMqttToken?, throwable: Throwable?) {
            AppLogger.logDebug("log_mqtt", "subscribe onFailure-->$throwable")
        }
    }
}
