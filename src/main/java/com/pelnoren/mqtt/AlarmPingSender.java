/*
 * Drives MQTT keep-alive pings from a scheduled thread pool. init binds the client connection and
 * builds the ping task, start and schedule each queue one run after a delay, and stop cancels the
 * pending run and shuts the pool down. Each run takes a partial wake lock and asks the connection
 * to check for activity. It releases the lock in the success or failure callback, or at once when
 * no token comes back. init must run before start or schedule, because both skip scheduling while
 * the task or the connection is missing.
 */
package com.pelnoren.mqtt;

import android.app.Service;
import android.os.PowerManager;
import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

class AlarmPingSender implements MqttPingSender
{
    private static final String TAG = "AlarmPingSender";
    private ClientComms comms;
    private final MqttService service;
    private PowerManager.WakeLock wakelock;
    Runnable runnable;
    /**
     * Set by start and cleared by stop, which cancels the pending future only while this is true.
     */
    private volatile boolean hasStarted = false;
    ScheduledFuture scheduledFuture;
    /**
     * Pool of five core threads named alarmPing1, alarmPing2 and so on; start replaces it once
     * stop has shut it down.
     */
    ScheduledThreadPoolExecutor scheduled = newExecutor();
    private String wakeLockTag = "MqttService.client.";

    private static ScheduledThreadPoolExecutor newExecutor() {
        return new ScheduledThreadPoolExecutor(5, new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r,"alarmPing" + threadCount.getAndIncrement());
            }
        });
    }

    public AlarmPingSender(MqttService service)
    {
        if (service == null)
        {
            throw new IllegalArgumentException(
                    "Neither service nor client can be null.");
        }
        this.service = service;
    }

    @Override
    public void init(ClientComms comms)
    {
        this.comms = comms;
        // Includes the client id, so each client's wake lock carries its own tag.
        this.wakeLockTag =  "MqttService.client." + comms.getClient().getClientId();
        runnable = () ->
        {
            PowerManager pm = (PowerManager) service.getSystemService(Service.POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            // Timed acquire: if neither callback releases the lock, it still lapses after ten
            // minutes.
            wakelock.acquire(10 * 60 * 1000L /*10 minutes*/);


            IMqttToken result = comms.checkForActivity(new IMqttActionListener()
            {

                @Override
                public void onSuccess(IMqttToken asyncActionToken)
                {
                    Log.d(TAG, "Success. Release lock(" + wakeLockTag + "):" + System.currentTimeMillis());
                    wakelock.release();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken,
                                      Throwable exception)
                {
                    Log.d(TAG, "Failure. Release lock(" + wakeLockTag + "):" + System.currentTimeMillis());
                    wakelock.release();
                }

            });
            // A null token means no action is tracked, so the lock is released here rather than in
            // a callback; isHeld avoids releasing a lock that has already been let go.
            if( result == null && wakelock.isHeld() ) {
                wakelock.release();
            }
        };
    }

    @Override
    public void schedule(long delayInMilliseconds)
    {

        if (runnable != null && scheduled != null && !scheduled.isShutdown() && comms != null)
        {
            // One-shot: each call queues a single run, so pings continue only while schedule keeps
            // being called; nothing is queued after the pool is shut down.
            scheduledFuture = scheduled.schedule(runnable, delayInMilliseconds, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void start()
    {
        if (scheduled == null || scheduled.isShutdown())
        {
            scheduled = newExecutor();
        }

        if (runnable != null && scheduled != null && comms != null)
        {
            // The first run waits the connection's keep-alive value, which is passed directly as
            // milliseconds.
            scheduledFuture = scheduled.schedule(runnable, comms.getKeepAlive(), TimeUnit.MILLISECONDS);
        }
        hasStarted = true;
    }

    @Override
    public void stop() {
        Log.d(TAG, "Unregister alarmreceiver to MqttService"+comms.getClient().getClientId());

        if (hasStarted) {
            hasStarted = false;
            // cancel(true) interrupts a run that is in progress, and shutdownNow then discards any
            // other queued runs.
            scheduledFuture.cancel(true);
        }
        scheduled.shutdownNow();
    }

}
