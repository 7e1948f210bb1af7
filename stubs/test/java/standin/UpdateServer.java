/*
 * Stand-in for the app's update server (a server that can't be had here), on 127.0.0.1 only.
 * Serves the version check that CommonUtils.checkAppVersion asks (GET on ConstantUrl.VERSION
 * with type=1 app or type=2 firmware) and the download that DownloadRunnable reads
 * (Content-Length and an "md5" header). Each answer is computed from the file given for the
 * type: the version is the last dotted number in its name (tws-fw-2.7.31.bin gives 2.7.31).
 * The app reaches it through the system property "tws.server.url" = getUrl().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    public static final String VERSION_PATH = "/api/version-manager/newest-version-tws";
    private static final String DOWNLOAD_PATH = "/download/";
    private static final Pattern VERSION = Pattern.compile("(\\d+(?:\\.\\d+)+)(?!.*\\d+\\.\\d)");

    private final File mAppFile;
    private final File mTwsFile;
    private HttpServer mServer;

    /** Either file may be null: that type then answers 404. */
    public UpdateServer(File appFile, File twsFile) {
        mAppFile = appFile;
        mTwsFile = twsFile;
    }

    public UpdateServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(VERSION_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                version(exchange);
            }
        });
        mServer.createContext(DOWNLOAD_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public static String versionOf(File file) {
        Matcher m = VERSION.matcher(file.getName());
        return m.find() ? m.group(1) : "";
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File fileOf(String type) {
        return "1".equals(type) ? mAppFile : "2".equals(type) ? mTwsFile : null;
    }

    private void version(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String type = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("type=")) {
                type = pair.substring(5);
            }
        }
        File file = fileOf(type);
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        String json = "{\"data\":{\"url\":\"" + getUrl() + DOWNLOAD_PATH + type + "/" + file.getName()
                + "\",\"version\":\"" + versionOf(file)
                + "\",\"description\":\"" + file.getName() + ", " + file.length() + " bytes\"}}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** GET /download/{type}/{name}: the file of that type, with its md5. */
    private void download(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length()).split("/");
        File file = parts.length == 2 ? fileOf(parts[0]) : null;
        if (file == null || !file.getName().equals(parts[1]) || !file.isFile()) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("md5", md5(data));
        send(exchange, 200, data, "application/octet-stream");
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
