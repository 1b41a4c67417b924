package com.pelnoren.mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The app's MQTT client: one asynchronous Paho client for a server and client id. When
 * MqttService runs, the client is the service's (kept alive under its wake lock); otherwise the
 * client pings on Paho's own timer. Errors of an action reach its listener's onFailure.
 */
public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";

    private final Context context;
    private final String serverURI;
    private final String clientId;
    private MqttAsyncClient client;
    private MqttService owner;
    private MqttCallback callback;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        this.context = context;
        this.serverURI = serverURI;
        this.clientId = clientId;
    }

    public String getServerURI() {
        return serverURI;
    }

    public String getClientId() {
        return clientId;
    }

    private synchronized MqttAsyncClient client() throws MqttException {
        MqttService service = MqttService.getRunning();
        if (client == null || (owner != null && owner != service)) {
            owner = service;
            client = service != null ? service.getClient(serverURI, clientId)
                    : new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
            if (callback != null) {
                client.setCallback(callback);
            }
        }
        return client;
    }

    public void setCallback(MqttCallback callback) {
        this.callback = callback;
        synchronized (this) {
            if (client != null) {
                client.setCallback(callback);
            }
        }
    }

    public boolean isConnected() {
        synchronized (this) {
            return client != null && client.isConnected();
        }
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener listener) {
        try {
            return client().connect(options, userContext, listener);
        } catch (MqttException e) {
            fail(listener, e);
            return null;
        }
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener listener) {
        try {
            return client().subscribe(topic, qos, userContext, listener);
        } catch (MqttException e) {
            fail(listener, e);
            return null;
        }
    }

    public IMqttToken disconnect() {
        try {
            synchronized (this) {
                if (client == null || !client.isConnected()) {
                    return null;
                }
            }
            return client().disconnect();
        } catch (MqttException e) {
            Log.w(TAG, "disconnect failed", e);
            return null;
        }
    }

    private static void fail(IMqttActionListener listener, Throwable e) {
        if (listener != null) {
            listener.onFailure(null, e);
        } else {
            Log.w(TAG, "MQTT action failed", e);
        }
    }
}
