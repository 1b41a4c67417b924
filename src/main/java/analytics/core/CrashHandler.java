/*
 * Replaces the process-wide default uncaught-exception handler with a singleton that first
 * notifies registered listeners and then passes the crash on. The constructor saves the previous
 * default before installing itself, so the chain is kept, and install() creates the singleton at
 * most once. On a crash the listeners run in order, and a listener's exception is logged without
 * stopping the others. After a 500 ms pause the previous handler gets the crash, or the process is
 * killed when there was none.
 */
package analytics.core;

import java.util.ArrayList;

import app.support.DebugLog;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashListener {
        void uncaughtException(Thread t, Throwable e);
    }

    public static final ArrayList listeners = new ArrayList();

    public static void addListener(CrashListener listener) {
        if(listener == null)
            return;
        // Null is ignored, while the same listener added twice is notified twice.
        listeners.add(listener);
    }

    public static CrashHandler instance = null;

    public static void install() {
        if(instance == null){
            synchronized (CrashHandler.class){
                if(instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
    }

    public final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The old default must be read before setDefaultUncaughtExceptionHandler runs, or the saved
     * handler would be this object itself.
     */
    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public final void killApp() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception ignored){}
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try{
            for(Object o : listeners){
                try{
                    ((CrashListener)o).uncaughtException(t, e);
                } catch (Exception ex){
                    DebugLog.logException(ex);
                }
            }
            try{
                Thread.sleep(500);
            } catch(InterruptedException ex){
                DebugLog.logException(ex);
            }
            if(defaultHandler != null){
                defaultHandler.uncaughtException(t, e);
            } else {
                killApp();
            }
        } catch (Exception ignored){
        }
    }
}
