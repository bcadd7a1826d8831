/*
 * Stand-in for the vendor's server (the hosts in net/HttpUrls), which can't be had here. It serves
 * a folder and is reached as the app's HTTP proxy, so the app's URLs stay as they are:
 *  - the banner path answers code 0 with one entry per file in <folder>/banner (imgsrc: that
 *    file's URL on the host that was asked), or code 1 when there is none;
 *  - the update path answers the highest version among <folder>/update/<name>-<version>.apk with
 *    that file's URL, or code 1 when there is none;
 *  - any other path serves that file from the folder, or 404.
 */
package stubs;

import com.google.gson.Gson;
import com.seltevo.motortpms.net.HttpUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {
    private static final Pattern APK = Pattern.compile(".*-(\\d+(?:\\.\\d+)*)\\.apk");
    private final File folder;
    private final HttpServer server;

    /** Starts serving the folder on 127.0.0.1 and makes it this JVM's HTTP proxy. */
    public VendorServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer = new HashMap<>();
        if (path.equals(URI.create(HttpUrls.URL_SPLASH_IMAGE).getPath())) {
            List<Map<String, String>> data = new ArrayList<>();
            for (File file : list("banner")) {
                Map<String, String> entry = new HashMap<>();
                entry.put("imgsrc", base + "/banner/" + file.getName());
                data.add(entry);
            }
            answer.put("code", data.isEmpty() ? 1 : 0);
            answer.put("data", data);
        } else if (path.equals(URI.create(HttpUrls.URL_APP_UPDATE).getPath())) {
            String best = null;
            File bestFile = null;
            for (File file : list("update")) {
                Matcher m = APK.matcher(file.getName());
                if (m.matches() && (best == null || compare(m.group(1), best) > 0)) {
                    best = m.group(1);
                    bestFile = file;
                }
            }
            answer.put("code", best == null ? 1 : 0);
            if (best != null) {
                Map<String, String> data = new HashMap<>();
                data.put("version", best);
                data.put("url", base + "/update/" + bestFile.getName());
                answer.put("data", data);
            }
        } else {
            File file = new File(folder, path);
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private File[] list(String sub) {
        File[] files = new File(folder, sub).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
