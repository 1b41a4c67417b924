package com.pelnoren.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the MQTT clients while it runs (the place of the Paho Android service): each client it
 * makes keeps its connection alive through an AlarmPingSender holding this service's wake lock.
 * MqttAndroidClient uses the running service when there is one.
 */
public class MqttService extends Service {
    private static volatile MqttService running;

    private final Map<String, MqttAsyncClient> clients = new HashMap<>();
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MqttService getService() {
            return MqttService.this;
        }
    }

    static MqttService getRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The client of that server and id, made on the first call. */
    public synchronized MqttAsyncClient getClient(String serverURI, String clientId) throws MqttException {
        String handle = serverURI + ":" + clientId;
        MqttAsyncClient client = clients.get(handle);
        if (client == null) {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence(), new AlarmPingSender(this));
            clients.put(handle, client);
        }
        return client;
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            for (MqttAsyncClient client : clients.values()) {
                try {
                    if (client.isConnected()) {
                        client.disconnectForcibly();
                    }
                    client.close();
                } catch (MqttException ignored) {
                }
            }
            clients.clear();
        }
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }
}
