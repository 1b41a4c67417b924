package anr;

import android.app.Application;
import app.http.BackendHosts;
import com.facebook.FacebookSdk;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import org.robolectric.RuntimeEnvironment;

/**
 * Points the Facebook SDK's Graph API host (https://graph.facebook.com) at the stand-in backend,
 * through the one setting BackendHosts reads, and initialises the SDK for a test app. Any other
 * https host is refused.
 */
public final class GraphStandIn {
    public static final String APP_ID = "1234567890";
    private static boolean routed;

    private GraphStandIn() {
    }

    /**
     * URL.setURLStreamHandlerFactory may be called once per JVM and throws an Error on a second
     * call. The flag lets every test call this freely.
     */
    public static synchronized void route() {
        if (routed) {
            return;
        }
        routed = true;
        // A null handler makes URL fall back to its built-in handler, so only https goes through
        // here.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Only hosts starting with "graph." pass, and only while BackendHosts.PROPERTY is
                // set. Without it, nothing reaches the network.
                if (!url.getHost().startsWith("graph.") || System.getProperty(BackendHosts.PROPERTY) == null) {
                    throw new IOException("no outside hosts in tests: " + url);
                }
                return new URL(BackendHosts.resolve(url.toString())).openConnection();
            }
        });
    }

    /** The SDK initialised for APP_ID; its background work runs at once on the calling thread. */
    @SuppressWarnings("deprecation")
    public static void initSdk() {
        route();
        Application app = RuntimeEnvironment.getApplication();
        FacebookSdk.setApplicationId(APP_ID);
        FacebookSdk.setClientToken("client-token");
        FacebookSdk.setAutoInitEnabled(false);
        // Running the SDK's tasks inline means initialisation is finished when initSdk returns.
        FacebookSdk.setExecutor(Runnable::run);
        FacebookSdk.sdkInitialize(app);
        FacebookSdk.fullyInitialize();
    }
}
