package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The backend stand-in's MQTT broker: Debian's mosquitto (/usr/sbin/mosquitto), run on a free
 * 127.0.0.1 port with a config file of its own and stopped with the stand-in. Its config lets
 * every client in (no password file), so the app's client connects with the password it holds
 * without the stand-in knowing it. user/me names this broker in its mqttConfig.
 */
public final class MqttBroker {

    /** Where Debian installs the broker. */
    static final String PROGRAM = "/usr/sbin/mosquitto";

    private final Process process;
    private final File folder;
    private final int port;

    private MqttBroker(Process process, File folder, int port) {
        this.process = process;
        this.folder = folder;
        this.port = port;
    }

    /** Starts the broker on a free port, waiting until it takes connections. */
    static MqttBroker start() throws IOException {
        File folder = Files.createTempDirectory("standin-mqtt").toFile();
        File config = new File(folder, "mosquitto.conf");
        File log = new File(folder, "mosquitto.log");
        for (int attempt = 0; attempt < 5; attempt++) {
            int port = freePort();
            String text = "listener " + port + " 127.0.0.1\n"
                    + "allow_anonymous true\n"
                    + "persistence false\n";
            Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Process process = new ProcessBuilder(PROGRAM, "-c", config.getAbsolutePath())
                    .redirectErrorStream(true).redirectOutput(log).start();
            if (listening(process, port)) {
                return new MqttBroker(process, folder, port);
            }
            // the port was taken in the meantime, or the broker failed: try another port
            process.destroyForcibly();
        }
        throw new IOException("mosquitto did not start: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return port;
    }

    /** The topic the broker carries the account's messages on. */
    public String topicOf(Accounts.Account account) {
        return "readit/user/" + account.id;
    }

    /** Stops the broker and removes its config and log. */
    void stop() {
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        folder.delete();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private static boolean listening(Process process, int port) {
        long end = System.currentTimeMillis() + 5_000;
        while (process.isAlive() && System.currentTimeMillis() < end) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                // a broker that found the port taken exits at once
                return !process.waitFor(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            } catch (IOException notYet) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return false;
    }
}
