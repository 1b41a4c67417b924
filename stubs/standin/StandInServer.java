package standin;

import app.http.BackendHosts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend: one small HTTP/1.1 server on 127.0.0.1 that answers for all
 * three hosts the app talks to (its API, its content host and its analytics collector). It works
 * on the books and chapters of its own data file (stubs/standin/books.json) and keeps every
 * request it receives, so that later calls and tests can see what the app sent.
 * <p>
 * start() also sets the system property {@value app.http.BackendHosts#PROPERTY} to this server's base URL;
 * the app reads that one setting (app.http.BackendHosts) in place of its hosts' addresses.
 * <p>
 * Routes so far (the content host): GET /chapters/{bookId}/{chapterId}.txt gives a chapter's
 * text, with single byte ranges ("Range: bytes=N-" or "bytes=N-M") for resumed downloads; the
 * OpenCC data zip (OpenCcData) at its link's path, ranges alike.
 * The collector: POST /api/app/trace (event batches) and POST /api/app/event (log batches) take
 * a JSON body, gzip-compressed when "Content-Encoding: gzip" says so, keep it (see collected())
 * and answer {"code":0}; GET /api/app/config answers the SDK's remote config, {} (no switches).
 * The Facebook Graph API: POST /v{version}/{appId}/instruments (crash and ANR reports, a form
 * whose field holds the JSON array of reports) answers {"success":true}; the request is kept in
 * received() like every other.
 * The font files the settings route names: GET /fonts/{file}, from the data file's folder fonts/
 * (with byte ranges as above).
 * The media host: GET (or HEAD) of a media path the data file names (an episode's or the video
 * feed's) gives the one small video file, stubs/standin/episode.mp4, with byte ranges.
 * The app's API, /v3/{package}/...: see Api and its route files (one for each of the app's API
 * classes), which keep the accounts and what each stored.
 * Anything else is answered 404 with a JSON error.
 */
public final class StandInServer {

    private static final Pattern CHAPTER = Pattern.compile("/chapters/(\\d+)/(\\d+)\\.txt");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern GRAPH_INSTRUMENTS = Pattern.compile("/v\\d+\\.\\d+/[^/]+/instruments");
    private static final Pattern FONT = Pattern.compile("/fonts/([\\w.-]+)");

    /** One request as the server received it. */
    public static final class Received {
        public final String method;
        public final String target;
        public final Map<String, String> headers;
        public final byte[] body;

        Received(String method, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.target = target;
            this.headers = headers;
            this.body = body;
        }

        /** A header's value; names compare without regard to case. */
        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }
    }

    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-backend");
        t.setDaemon(true);
        return t;
    });
    private final JSONObject data;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Collected> collected = Collections.synchronizedList(new ArrayList<>());

    /** One batch the collector took: the path it was posted to and its JSON body. */
    public static final class Collected {
        public final String path;
        public final JSONObject body;

        Collected(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final Api api;
    private final OpenCcData openCc;
    /** The one media file served for every media path of the data file (VideoRoutes.servesMedia). */
    private File mediaFile;

    private StandInServer(ServerSocket serverSocket, JSONObject data) throws IOException {
        this.serverSocket = serverSocket;
        this.data = data;
        this.openCc = new OpenCcData(data);
        this.api = new Api(data);
    }

    /** Starts on a free port with the shipped data file, and points the app's hosts at it. */
    public static StandInServer start() throws IOException {
        return start(0, new File(System.getProperty("user.dir"), "stubs/standin/books.json"));
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        StandInServer server = new StandInServer(socket, data);
        server.api.folder = dataFile.getParentFile();
        server.mediaFile = new File(dataFile.getParentFile(), "episode.mp4");
        server.workers.execute(server::acceptLoop);
        System.setProperty(BackendHosts.PROPERTY, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The requests received for one target (path and query), in order. */
    public List<Received> received(String target) {
        List<Received> sent = new ArrayList<>();
        for (Received request : received()) {
            if (request.target.equals(target)) {
                sent.add(request);
            }
        }
        return sent;
    }

    /** The accounts the app's logins made, with what later calls stored for them. */
    public Accounts accounts() {
        return api.accounts;
    }

    /** Every batch the collector took so far, oldest first. */
    public List<Collected> collected() {
        synchronized (collected) {
            return new ArrayList<>(collected);
        }
    }

    /** Starts the MQTT broker (MqttBroker) that user/me names from now on; stop() stops it. */
    public MqttBroker startBroker() throws IOException {
        api.broker = MqttBroker.start();
        return api.broker;
    }

    /** Stops serving and takes the app's hosts back to their own addresses. */
    public void stop() {
        if (api.broker != null) {
            api.broker.stop();
        }
        if (baseUrl().equals(System.getProperty(BackendHosts.PROPERTY))) {
            System.clearProperty(BackendHosts.PROPERTY);
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                // keep accepting
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 3) {
                respond(s.getOutputStream(), 400, "Bad Request", new LinkedHashMap<>(), error("bad request line"), true);
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[0];
            String contentLength = headers.get("content-length");
            if (contentLength != null) {
                body = in.readNBytes(Integer.parseInt(contentLength));
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                body = readChunked(in);
            }
            Received request = new Received(parts[0], parts[1], headers, body);
            received.add(request);
            handle(request, s.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something unreadable: drop the connection
        }
    }

    private void handle(Received request, OutputStream out) throws IOException {
        String path = request.target;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        boolean withBody = !"HEAD".equals(request.method);
        if (Api.serves(path)) {
            respond(out, 200, "OK", new LinkedHashMap<>(), api.answer(request, path, query < 0 ? "" : request.target.substring(query + 1)), withBody);
            return;
        }
        Matcher chapter = CHAPTER.matcher(path);
        if (("GET".equals(request.method) || "HEAD".equals(request.method)) && chapter.matches()) {
            String text = chapterText(Integer.parseInt(chapter.group(1)), Integer.parseInt(chapter.group(2)));
            if (text == null) {
                respond(out, 404, "Not Found", new LinkedHashMap<>(), error("no such chapter"), withBody);
                return;
            }
            sendFile(out, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8", request.header("Range"), withBody);
            return;
        }
        if (("GET".equals(request.method) || "HEAD".equals(request.method)) && openCc.serves(path)) {
            sendFile(out, openCc.zip, "application/zip", request.header("Range"), withBody);
            return;
        }
        Matcher font = FONT.matcher(path);
        if (("GET".equals(request.method) || "HEAD".equals(request.method)) && font.matches()) {
            File file = new File(api.folder, "fonts/" + font.group(1));
            if (!file.isFile()) {
                respond(out, 404, "Not Found", new LinkedHashMap<>(), error("no such font"), withBody);
                return;
            }
            sendFile(out, Files.readAllBytes(file.toPath()), "font/ttf", request.header("Range"), withBody);
            return;
        }
        if (("GET".equals(request.method) || "HEAD".equals(request.method)) && VideoRoutes.servesMedia(data, path)) {
            sendFile(out, Files.readAllBytes(mediaFile.toPath()), "video/mp4", request.header("Range"), withBody);
            return;
        }
        if ("POST".equals(request.method) && ("/api/app/trace".equals(path) || "/api/app/event".equals(path))) {
            collect(path, request, out);
            return;
        }
        if ("POST".equals(request.method) && GRAPH_INSTRUMENTS.matcher(path).matches()) {
            respond(out, 200, "OK", new LinkedHashMap<>(), "{\"success\":true}".getBytes(StandardCharsets.UTF_8), true);
            return;
        }
        if ("GET".equals(request.method) && "/api/app/config".equals(path)) {
            respond(out, 200, "OK", new LinkedHashMap<>(), "{}".getBytes(StandardCharsets.UTF_8), true);
            return;
        }
        respond(out, 404, "Not Found", new LinkedHashMap<>(), error("no route for " + request.method + " " + path), withBody);
    }

    private void collect(String path, Received request, OutputStream out) throws IOException {
        byte[] body = request.body;
        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        try {
            collected.add(new Collected(path, new JSONObject(new String(body, StandardCharsets.UTF_8))));
        } catch (org.json.JSONException e) {
            respond(out, 400, "Bad Request", new LinkedHashMap<>(), error("body is not a JSON object"), true);
            return;
        }
        respond(out, 200, "OK", new LinkedHashMap<>(), "{\"code\":0}".getBytes(StandardCharsets.UTF_8), true);
    }

    private String chapterText(int bookId, int chapterId) {
        JSONArray books = data.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = books.optJSONObject(i);
            if (book == null || book.optInt("id") != bookId) {
                continue;
            }
            JSONArray chapters = book.optJSONArray("chapters");
            for (int j = 0; chapters != null && j < chapters.length(); j++) {
                JSONObject c = chapters.optJSONObject(j);
                if (c != null && c.optInt("id") == chapterId) {
                    return c.optString("text");
                }
            }
        }
        return null;
    }

    private void sendFile(OutputStream out, byte[] content, String type, String range, boolean withBody) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", type);
        headers.put("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            respond(out, 200, "OK", headers, content, withBody);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? content.length - 1 : Math.min(Long.parseLong(m.group(2)), content.length - 1);
        if (start >= content.length || start > end) {
            headers.put("Content-Range", "bytes */" + content.length);
            respond(out, 416, "Range Not Satisfiable", headers, new byte[0], withBody);
            return;
        }
        headers.put("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(content, (int) start, part, 0, part.length);
        respond(out, 206, "Partial Content", headers, part, withBody);
    }

    private static byte[] error(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errno", 404);
            json.put("error", message);
        } catch (org.json.JSONException ignored) {
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, int code, String reason, Map<String, String> headers, byte[] body,
                                boolean withBody) throws IOException {
        if (!headers.containsKey("Content-Type")) {
            headers.put("Content-Type", "application/json; charset=utf-8");
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason).append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) {
            out.write(body);
        }
        out.flush();
    }

    /** A chunked request body, its chunks joined (chunk extensions and trailers are skipped). */
    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            if (sizeLine == null) {
                break;
            }
            int semicolon = sizeLine.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? sizeLine : sizeLine.substring(0, semicolon)).trim(), 16);
            if (size == 0) {
                String trailer;
                while ((trailer = readLine(in)) != null && !trailer.isEmpty()) {
                    // skip trailers
                }
                break;
            }
            body.write(in.readNBytes(size));
            readLine(in);
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1.name());
    }
}
