// Stand-in for the app's backend: HTTP on 127.0.0.1:80 and :8081, HTTPS on :443, data in memory from data.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Map<String, Object> DATA = new LinkedHashMap<String, Object>();
    private static boolean started;

    /** A request: parameters from the query string and the body (form or multipart), and the file parts. */
    public static class Req {
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        public final List<String[]> files = new ArrayList<String[]>(); // {part name, file name, size}

        public String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0).trim();
        }

        public List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        void add(String name, String value) {
            List<String> v = params.get(name);
            if (v == null) params.put(name, v = new ArrayList<String>());
            v.add(value);
        }
    }

    /**
     * Robolectric loads test classes in its own class loaders; the one server and its data live in the
     * class loaded by the system class loader, and the calls of any other copy go there.
     */
    private static Class<?> home() {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (Throwable e) {
            return StubServer.class;
        }
    }

    private static Object delegate(Class<?> h, String method) {
        try {
            return h.getMethod(method).invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void start() {
        Class<?> h = home();
        if (h != StubServer.class) {
            delegate(h, "start");
            return;
        }
        synchronized (StubServer.class) {
            if (started) return;
            reset();
            final Exception[] failure = new Exception[1];
            // Started from a daemon thread so that the servers' own threads are daemons too.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        listen();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (failure[0] != null) throw new RuntimeException("stub server failed to start: " + failure[0], failure[0]);
            started = true;
        }
    }

    /** Reloads the seed data. */
    @SuppressWarnings("unchecked")
    public static void reset() {
        Class<?> h = home();
        if (h != StubServer.class) {
            delegate(h, "reset");
            return;
        }
        try {
            String file = System.getProperty("server.data", "stubs/server/data.json");
            Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(readAll(new FileInputStream(file)), UTF8));
            synchronized (DATA) {
                DATA.clear();
                DATA.putAll(seed);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The live data, for tests only (lock on it while changing it). */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> data() {
        Class<?> h = home();
        if (h != StubServer.class) return (Map<String, Object>) delegate(h, "data");
        return DATA;
    }

    /** How often an endpoint (Controller/action, or "http Controller/action" for plain http) was called since the last reset, for tests only. */
    public static int requestCount(String key) {
        Map<?, ?> calls;
        synchronized (data()) {
            calls = (Map<?, ?>) data().get("calls");
            return calls == null || !calls.containsKey(key) ? 0 : ((Number) calls.get(key)).intValue();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server listening on 127.0.0.1:80, :443 (https), :8081");
        new java.util.concurrent.CountDownLatch(1).await();
    }

    private static void listen() throws Exception {
        InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        Executor pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        SSLContext ssl = sslContext();
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
        HttpServer courses = HttpServer.create(new InetSocketAddress(lo, 8081), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, courses, https}) {
            s.createContext("/", handler);
            s.setExecutor(pool);
            s.start();
        }
    }

    // ---- https: a self-signed certificate for every host name of the hosts file ----

    private static SSLContext sslContext() throws Exception {
        File ks = new File(System.getProperty("server.keystore", "target/server.jks"));
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"));
        if (ks.exists() && hosts.exists() && hosts.lastModified() > ks.lastModified()) ks.delete();
        if (!ks.exists()) makeKeystore(ks, hosts);
        java.security.KeyStore store = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        InputStream in = new FileInputStream(ks);
        try {
            store.load(in, "changeit".toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void makeKeystore(File ks, File hosts) throws Exception {
        Set<String> names = new LinkedHashSet<String>();
        names.add("localhost");
        for (String line : new String(readAll(new FileInputStream(hosts)), UTF8).split("\n")) {
            String[] f = line.trim().split("\\s+");
            for (int k = 1; k < f.length && !f[0].startsWith("#"); k++) names.add(f[k]);
        }
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) san.append(",dns:").append(n);
        if (ks.getAbsoluteFile().getParentFile() != null) ks.getAbsoluteFile().getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=stub server", "-ext", san.toString(),
                "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), UTF8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    // ---- requests ----

    @SuppressWarnings("unchecked")
    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            if (lower.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                // Any path ending in .png, .jpg, .jpeg or .gif, in any case, gets a freshly drawn
                // 64x64 PNG sent as image/png. So a .jpg or .gif name still gets PNG bytes, and
                // nothing is read from disk.
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (lower.endsWith(".apk")) {
                // The body is only the eight bytes of the text stub apk, not a real package
                // archive, so anything that tries to unzip or install it will fail.
                send(ex, 200, "application/vnd.android.package-archive", "stub apk".getBytes(UTF8));
                return;
            }
            Req r = parse(ex);
            List<String> seg = new ArrayList<String>();
            for (String s : path.split("/")) if (s.length() > 0) seg.add(s);
            String key = seg.size() < 2 ? "" : seg.get(seg.size() - 2) + "/" + seg.get(seg.size() - 1);
            Object answer;
            synchronized (DATA) {
                Map<String, Object> calls = (Map<String, Object>) DATA.get("calls");
                if (calls == null) DATA.put("calls", calls = new HashMap<String, Object>());
                calls.put(key, calls.containsKey(key) ? (Integer) calls.get(key) + 1 : 1);
                String plain = "http " + key; // the calls that came without TLS
                if (!(ex instanceof HttpsExchange)) calls.put(plain, calls.containsKey(plain) ? (Integer) calls.get(plain) + 1 : 1);
                if (key.equals(DATA.get("failing"))) throw new IllegalStateException("failing " + key); // set by a test: answers 500
                if (key.equals(DATA.get("garbled"))) { send(ex, 200, "text/html", "<html>busy</html>".getBytes(UTF8)); return; } // set by a test: answers a body that is not JSON
                answer = Api.call(key, r, DATA);
            }
            if (answer == null) {
                send(ex, 404, "application/json; charset=utf-8", Json.write(Api.err(404, "no such endpoint: " + path)).getBytes(UTF8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", Json.write(Api.err(500, String.valueOf(e))).getBytes(UTF8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) multipart(body, type, r);
        else if (body.length > 0) form(new String(body, UTF8), r);
        return r;
    }

    private static void form(String s, Req r) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([\\w-]+)");

    private static void multipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(Charset.forName("ISO-8859-1"));
        byte[] gap = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            if (start + 1 < body.length && body[start] == '\r') start += 2;
            int end = next >= 2 && body[next - 2] == '\r' ? next - 2 : next;
            int he = indexOf(body, gap, start);
            if (he >= 0 && he < end) {
                String headers = new String(body, start, he - start, UTF8);
                Matcher nm = NAME.matcher(headers);
                Matcher fm = FILENAME.matcher(headers);
                if (nm.find()) {
                    int bs = he + 4;
                    if (fm.find()) {
                        r.files.add(new String[]{nm.group(1), fm.group(1), String.valueOf(end - bs)});
                    } else {
                        Matcher cm = CHARSET.matcher(headers);
                        Charset cs = cm.find() ? Charset.forName(cm.group(1)) : UTF8;
                        r.add(nm.group(1), new String(body, bs, end - bs, cs));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int k = from; k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) if (hay[k + j] != needle[j]) continue outer;
            return k;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** A small PNG in a colour taken from the path, so that different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
