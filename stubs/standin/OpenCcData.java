package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The OpenCC data the stand-in's content host serves: a zip made from the data file's "opencc"
 * files, at the path of the link the data file's "config" names (openccOcd2, with its version
 * openccVersion). The zip's MD5 goes into that config as openccHash, which the app checks the
 * download against (OpenCcDataManager).
 */
final class OpenCcData {

    /** The path the zip is served at; null when the data file names no link. */
    final String path;
    final byte[] zip;
    final String md5;

    OpenCcData(JSONObject data) throws IOException {
        JSONObject config = data.optJSONObject("config");
        JSONObject files = data.optJSONObject("opencc");
        String link = config == null ? "" : config.optString("openccOcd2");
        path = link.isEmpty() || files == null ? null : URI.create(link).getPath();
        zip = zip(files == null ? new JSONObject() : files);
        md5 = md5(zip);
        if (path != null) {
            try {
                config.put("openccHash", md5);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    boolean serves(String requestPath) {
        return requestPath.equals(path);
    }

    private static byte[] zip(JSONObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Iterator<String> names = files.keys(); names.hasNext(); ) {
                String name = names.next();
                out.putNextEntry(new ZipEntry(name));
                out.write(files.optString(name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
