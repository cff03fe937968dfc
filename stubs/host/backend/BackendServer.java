// Stand-in for the app's backend API, which can't be had here: a small working server on loopback.
// It keeps accounts (register, sign in, refresh), hands out session tokens with an expiry and
// refuses requests without a valid one (HTTP 401), serves the nodes and their credentials from the
// data files beside it, and takes the payment-result posts, which it answers unpaid (HTTP 402)
// unless a test's own call marks them paid. A second, HTTPS listener with a self-signed
// certificate for 127.0.0.1 answers the VPN's exit-IP checks with the caller's own address. The
// API also serves a download for the update screen. Nodes whose data has port 0 get a local listener.
//
// Run alone: java stubs/host/backend/BackendServer.java [port]   (from the project root)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class BackendServer implements AutoCloseable {
    private static final char[] STORE_PASSWORD = "backend".toCharArray();
    private static final Pattern NODE_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"");

    private final HttpServer api;
    private final HttpsServer secure;
    private final SSLContext serverContext;
    private final KeyStore keyStore;
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<String> nodeLines = new ArrayList<>();
    private final Properties credentials = new Properties();
    private final List<ServerSocket> nodeListeners = new ArrayList<>();
    private final List<String> payments = new CopyOnWriteArrayList<>();
    private final byte[] download = new byte[256 * 1024];
    private volatile boolean paid;
    private volatile long sessionSeconds = 3600;

    private static final class Session {
        final String email;
        final Instant expiresAt;

        Session(String email, Instant expiresAt) {
            this.email = email;
            this.expiresAt = expiresAt;
        }
    }

    /** Starts both listeners on loopback; port 0 picks free ports. Data comes from dataDir. */
    public BackendServer(int port, File dataDir) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (String line : Files.readAllLines(new File(dataDir, "nodes.jsonl").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank()) {
                continue;
            }
            if (line.contains("\"port\":0,")) {
                ServerSocket listener = new ServerSocket(0, 50, loopback);
                nodeListeners.add(listener);
                acceptForever(listener);
                line = line.replace("\"port\":0,", "\"port\":" + listener.getLocalPort() + ",");
            }
            nodeLines.add(line);
        }
        try (InputStream in = new FileInputStream(new File(dataDir, "credentials.properties"))) {
            credentials.load(in);
        }
        for (int i = 0; i < download.length; i++) {
            download[i] = (byte) (i * 31 + 7);
        }
        keyStore = selfSignedKeyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STORE_PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);

        api = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        api.createContext("/", this::handleApi);
        api.start();
        secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        secure.createContext("/", this::handleSecure);
        secure.start();
    }

    /** Where the app's ApiClient.baseUrl should point. */
    public String baseUrl() {
        return "http://127.0.0.1:" + api.getAddress().getPort();
    }

    /** The HTTPS origin of the exit-IP checks. */
    public String secureUrl() {
        return "https://127.0.0.1:" + secure.getAddress().getPort();
    }

    /** A client TLS context that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /** A test's own call: whether payment results count as paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** A test's own call: every session ends, so the next authorised call gets 401. */
    public void revokeSessions() {
        sessions.clear();
    }

    /** A test's own call: how long new sessions last. */
    public void setSessionSeconds(long seconds) {
        this.sessionSeconds = seconds;
    }

    /** The bodies of the payment-result posts taken so far. */
    public List<String> payments() {
        return payments;
    }

    public int downloadSize() {
        return download.length;
    }

    @Override
    public void close() {
        api.stop(0);
        secure.stop(0);
        for (ServerSocket listener : nodeListeners) {
            try {
                listener.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (method.equals("POST") && path.endsWith("/v1/auth/register")) {
                String email = field(body, "email");
                String password = field(body, "password");
                if (email == null || !email.contains("@") || password == null || password.length() < 6) {
                    send(exchange, 400, "{\"error\":\"invalid email or password\"}");
                } else if (accounts.putIfAbsent(email, password) != null) {
                    send(exchange, 409, "{\"error\":\"email already registered\"}");
                } else {
                    send(exchange, 200, newSession(email));
                }
            } else if (method.equals("POST") && path.endsWith("/v1/auth/login")) {
                String email = field(body, "email");
                String password = accounts.get(email == null ? "" : email);
                if (password == null || !password.equals(field(body, "password"))) {
                    send(exchange, 401, "{\"error\":\"wrong email or password\"}");
                } else {
                    send(exchange, 200, newSession(email));
                }
            } else if (method.equals("POST") && path.endsWith("/v1/auth/refresh")) {
                Session session = session(exchange);
                if (session == null) {
                    send(exchange, 401, "{\"error\":\"session expired\"}");
                } else {
                    sessions.remove(bearer(exchange));
                    send(exchange, 200, newSession(session.email));
                }
            } else if (method.equals("GET") && path.endsWith("/v1/nodes")) {
                if (session(exchange) == null) {
                    send(exchange, 401, "{\"error\":\"sign in first\"}");
                } else {
                    send(exchange, 200, "{\"nodes\":[" + String.join(",", nodeLines) + "]}");
                }
            } else if (method.equals("GET") && path.matches(".*/v1/nodes/[^/]+/credential")) {
                String[] parts = path.split("/");
                String nodeId = parts[parts.length - 2];
                String credential = credentials.getProperty(nodeId);
                if (session(exchange) == null) {
                    send(exchange, 401, "{\"error\":\"sign in first\"}");
                } else if (credential == null) {
                    send(exchange, 404, "{\"error\":\"no credential for this node\"}");
                } else {
                    int colon = credential.indexOf(':');
                    send(exchange, 200, "{\"nodeId\":\"" + nodeId + "\",\"method\":\"" + credential.substring(0, colon)
                            + "\",\"password\":\"" + credential.substring(colon + 1) + "\",\"expiresAt\":\""
                            + Instant.now().plusSeconds(sessionSeconds) + "\"}");
                }
            } else if (method.equals("GET") && path.equals("/download/update.apk")) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, download.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(download);
                }
            } else if (method.equals("POST") && path.contains("/Payment/Notify")) {
                payments.add(body);
                send(exchange, paid ? 200 : 402, paid ? "{\"paid\":true}" : "{\"paid\":false}");
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void handleSecure(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        if (path.equals("/cdn-cgi/trace")) {
            send(exchange, 200, "ip=" + caller + "\ntls=TLSv1.3\n");
        } else if (path.equals("/ip")) {
            send(exchange, 200, caller);
        } else {
            send(exchange, 404, "not found");
        }
    }

    private String newSession(String email) {
        String token = UUID.randomUUID().toString();
        Instant expiresAt = Instant.now().plusSeconds(sessionSeconds);
        sessions.put(token, new Session(email, expiresAt));
        return "{\"token\":\"" + token + "\",\"expiresAt\":\"" + expiresAt + "\",\"email\":\"" + email + "\"}";
    }

    private String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private Session session(HttpExchange exchange) {
        Session session = sessions.get(bearer(exchange));
        return session != null && session.expiresAt.isAfter(Instant.now()) ? session : null;
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void acceptForever(ServerSocket listener) {
        Thread thread = new Thread(() -> {
            while (!listener.isClosed()) {
                try (Socket ignored = listener.accept()) {
                    // A node endpoint only needs to accept connections, as the latency test measures.
                } catch (IOException e) {
                    return;
                }
            }
        }, "node-" + listener.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    /** A fresh key and certificate for 127.0.0.1 and localhost, made with the JDK's keytool. */
    private static KeyStore selfSignedKeyStore() throws Exception {
        Path dir = Files.createTempDirectory("backend-tls");
        File file = new File(dir.toFile(), "backend.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool could not make the backend's certificate");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD);
        }
        file.delete();
        dir.toFile().delete();
        return store;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer(port, new File("stubs/host/backend"));
        System.out.println("API at " + server.baseUrl() + ", HTTPS checks at " + server.secureUrl());
    }
}
