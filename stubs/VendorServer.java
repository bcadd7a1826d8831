/*
 * Stand-in for the vendor's server (the hosts in net/HttpUrls), which can't be had here. It serves
 * a folder over TLS only, with the certificate in stubs/vendor.p12 (made with keytool for
 * api.example), and is reached as the app's proxy, which tunnels CONNECT to it and refuses plain
 * HTTP, so the app's URLs stay as they are:
 *  - the banner path answers code 0 with one entry per file in <folder>/banner (imgsrc: that
 *    file's URL on the host that was asked), an empty list when there is none;
 *  - the update path answers the highest version among <folder>/update/<name>-<version>.apk with
 *    that file's URL, or code 1 when there is none;
 *  - any other path serves that file from the folder, or 404.
 */
package stubs;

import com.google.gson.Gson;
import com.seltevo.motortpms.net.HttpUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {
    private static final Pattern APK = Pattern.compile(".*-(\\d+(?:\\.\\d+)*)\\.apk");
    private static final String STORE = "stubs/vendor.p12", PASSWORD = "vendor-stand-in";
    private final File folder;
    private final HttpsServer server;
    private final ServerSocket proxy;

    /**
     * Starts serving the folder on 127.0.0.1 and makes it this JVM's HTTP and HTTPS proxy. The
     * tests' JVM trusts its certificate (pom.xml, surefire's argLine).
     */
    public VendorServer(File folder) throws Exception {
        this.folder = folder;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(STORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(proxy.getLocalPort()));
        }
    }

    public void stop() throws IOException {
        proxy.close();
        server.stop(0);
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            }
        } catch (IOException closed) {
            // stopped
        }
    }

    /** Joins a CONNECT request to the TLS server; answers anything else 403. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            StringBuilder head = new StringBuilder();
            InputStream in = c.getInputStream();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                head.append((char) b);
            }
            boolean connect = head.toString().startsWith("CONNECT ");
            c.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
                    : "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (connect) {
                Thread back = new Thread(() -> pipe(upstream, c));
                back.start();
                pipe(c, upstream);
                back.join();
            }
        } catch (IOException | InterruptedException ignored) {
            // the connection ended
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer = new HashMap<>();
        if (path.equals(URI.create(HttpUrls.URL_SPLASH_IMAGE).getPath())) {
            List<Map<String, String>> data = new ArrayList<>();
            for (File file : list("banner")) {
                Map<String, String> entry = new HashMap<>();
                entry.put("imgsrc", base + "/banner/" + file.getName());
                data.add(entry);
            }
            answer.put("code", 0);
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
