/*
 * Stand-in for the app's backend, which can't be had: a small working server for every call in
 * Api.Connection (and the two other hosts the app names), keeping its own store in memory. It
 * listens on free ports of 127.0.0.1, in plain http and, for the app's https calls, behind a
 * CONNECT tunnel with a certificate of its own that keytool makes at each start; start() points
 * the JVM's http and https proxies at it and has https trust that certificate, so the app's fixed
 * URLs reach it unchanged. The store catalogue (categories and sticker
 * packages) comes from stubs/catalog.json; its images are plain generated placeholders. Mail
 * can't be sent, so e-mail and password codes are printed on the console.
 * Run alone: java standin.BackendServer [port] (the https tunnel listens on the port after it)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {

    static final int PAGE = 10;
    static final int USER_PAGE = 20;
    static final int DAILY_UPLOADS = 10;

    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class UserRec {
        String id, username, email, fullname, passwordHash, facebookId, regid;
        String picture, pictureThumb, pictureThumb50;
        boolean emailVerified;
        String emailCode, resetCode;
        final Set<String> followings = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), reportedBy = new LinkedHashSet<>();
    }

    static class ComicRec {
        String id, userId, description, tags, type, createdAt, image, thumb25;
        int categoryId;
        long millis;
        boolean deleted;
        final Set<String> likes = new LinkedHashSet<>(), dislikes = new LinkedHashSet<>(), reportedBy = new LinkedHashSet<>();
    }

    static class CommentRec {
        int id;
        String comicId, userId, comment, createdAt;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, UserRec> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<ComicRec> comics = new ArrayList<>();
    private final List<CommentRec> comments = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> mailbox = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();
    private final JsonArray categories;
    private final JsonArray packages;
    private int nextId = 1;
    private long lastMillis;
    private HttpServer server;
    private HttpsServer secure;
    private ServerSocket tunnel;
    /** What https clients use to trust this server's own certificate. */
    private SSLContext trusting;

    public BackendServer() throws IOException {
        JsonObject catalog = new JsonParser().parse(new String(Files.readAllBytes(
                new File(System.getProperty("standin.catalog", "stubs/catalog.json")).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        categories = catalog.getAsJsonArray("categories");
        packages = catalog.getAsJsonArray("packages");
        for (JsonElement e : catalog.getAsJsonArray("comics")) {
            seedComic(e.getAsJsonObject());
        }
    }

    /** A sample user of the catalogue, who has no password and so can't log in. */
    private UserRec sampleUser(String name) {
        for (UserRec u : users.values()) if (u.username.equals(name)) return u;
        UserRec u = new UserRec();
        u.id = newId();
        u.username = name;
        u.fullname = name;
        u.email = name + "@example.com";
        u.emailVerified = true;
        users.put(u.id, u);
        return u;
    }

    /** A sample comic of the catalogue, with its author and the users who like it. */
    private void seedComic(JsonObject sample) {
        UserRec author = sampleUser(sample.get("user").getAsString());
        ComicRec c = new ComicRec();
        if (sample.has("liked_by")) {
            for (JsonElement name : sample.getAsJsonArray("liked_by")) c.likes.add(sampleUser(name.getAsString()).id);
        }
        c.id = newId();
        c.userId = author.id;
        c.description = sample.get("description").getAsString();
        c.categoryId = sample.get("category_id").getAsInt();
        c.type = "jpeg";
        c.image = "comic-" + c.id + ".png";
        byte[] image = placeholder(400, 300, new Color(Integer.parseInt(sample.get("color").getAsString().substring(1), 16)), false);
        files.put(c.image, image);
        try {
            c.thumb25 = Base64.getEncoder().encodeToString(png(scale(ImageIO.read(new ByteArrayInputStream(image)), 25)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        c.millis = now();
        c.createdAt = format(c.millis);
        comics.add(c);
    }

    /** Starts on free ports of 127.0.0.1 and sends the JVM's http and https traffic to it. */
    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.listen(0);
        backend.useAsProxy();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.listen(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend on 127.0.0.1:" + backend.getPort() + " (HTTP proxy) and 127.0.0.1:"
                + backend.getTunnelPort() + " (HTTPS proxy, with a certificate of its own).");
    }

    /** Points the JVM's http and https proxies at this server, and has https trust its certificate. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getTunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
    }

    public void listen(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", this::handle);
        secure.start();
        tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, server.getAddress().getAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    daemon(() -> tunnel(client));
                }
            } catch (IOException closed) {
                // stopped
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getTunnelPort() {
        return tunnel.getLocalPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        secure.stop(0);
        tunnel.close();
    }

    /**
     * A key pair for the app's host, made by keytool into a throwaway store; returns the server's
     * context and keeps one that trusts it for the clients.
     */
    private SSLContext tls() throws IOException {
        File store = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
        String host = "api.stripapp.example";
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host,
                    "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "standin", "-keypass", "standin").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(store)) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            trusting = SSLContext.getInstance("TLS");
            trusting.init(null, trustManagers.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One proxy CONNECT: the request head is answered, then bytes go both ways to the https server. */
    private void tunnel(Socket client) {
        try (Socket in = client; Socket out = new Socket("127.0.0.1", secure.getAddress().getPort())) {
            InputStream head = in.getInputStream();
            for (int c, endOfLines = 0; endOfLines < 4 && (c = head.read()) != -1; ) {
                endOfLines = c == '\r' || c == '\n' ? endOfLines + 1 : 0;
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = daemon(() -> pipe(out, in));
            pipe(in, out);
            back.join();
        } catch (IOException | InterruptedException closed) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.getInputStream().read(buffer)) != -1; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException closed) {
            // either side closed
        }
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** The push token (regid) held for the account with this address. */
    public String pushToken(String email) {
        try {
            return byEmail(email).regid;
        } catch (HttpError none) {
            return null;
        }
    }

    /** The last code "mailed" to this address, as the console shows it. */
    public String sentCode(String email) {
        return mailbox.get(email);
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> body = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/v1/";
            if (!path.startsWith("/v1/")) {
                throw new HttpError(404, "Not found");
            }
            String route = ex.getRequestMethod() + " " + path.substring(4);
            Object result;
            synchronized (this) {
                result = route(route, query, body, base);
            }
            if (result instanceof byte[]) {
                byte[] bytes = (byte[]) result;
                ex.getResponseHeaders().set("Content-Type", route.endsWith("/download") ? "application/zip" : "image/png");
                send(ex, 200, bytes);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/json");
                send(ex, 200, gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", e.status);
            error.put("message", e.getMessage());
            ex.getResponseHeaders().set("Content-Type", "application/json");
            send(ex, e.status, gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, ("{\"status\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String required(Map<String, String> form, String key) throws HttpError {
        String value = form.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new HttpError(422, key.replace('_', ' ') + " is required");
        }
        return value.trim();
    }

    private UserRec viewer(Map<String, String> query, boolean required) throws HttpError {
        String token = query.get("access-token");
        if (token == null || token.isEmpty()) {
            if (required) {
                throw new HttpError(401, "Your request was made with invalid credentials.");
            }
            return null;
        }
        String id = tokens.get(token);
        if (id == null) {
            throw new HttpError(401, "Your request was made with invalid credentials.");
        }
        return users.get(id);
    }

    private UserRec user(String id) throws HttpError {
        UserRec user = users.get(id);
        if (user == null) {
            throw new HttpError(404, "User not found");
        }
        return user;
    }

    private ComicRec comic(String id) throws HttpError {
        for (ComicRec c : comics) {
            if (c.id.equals(id) && !c.deleted) {
                return c;
            }
        }
        throw new HttpError(404, "Comic not found");
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    /** Unique, ordered creation times, so paging by the last created_at never skips a comic. */
    private long now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return lastMillis;
    }

    private static String format(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String timeAgo(long millis) {
        long s = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (s < 60) return "just now";
        if (s < 3600) return (s / 60) + " min ago";
        if (s < 86400) return (s / 3600) + " hours ago";
        return (s / 86400) + " days ago";
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String code(UserRec user, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        mailbox.put(user.email, code);
        System.out.println("[stand-in backend] " + what + " code for " + user.email + ": " + code);
        return code;
    }

    private String issueToken(UserRec user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user.id);
        return token.toString();
    }

    // ---- JSON views ----

    private Map<String, Object> userJson(UserRec u, UserRec viewer, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("username", u.username);
        m.put("email", u.email);
        m.put("fullname", u.fullname);
        if (token != null) m.put("access_token", token);
        m.put("status", 10);
        m.put("status_label", "Active");
        m.put("locked", 0);
        m.put("email_verified", u.emailVerified ? 1 : 0);
        m.put("profile_picture_url", u.picture);
        m.put("profile_picture_thumb_url", u.pictureThumb);
        m.put("profile_picture_thumb_50_url", u.pictureThumb50);
        int followers = 0, posts = 0;
        for (UserRec other : users.values()) if (other.followings.contains(u.id)) followers++;
        for (ComicRec c : comics) if (!c.deleted && c.userId.equals(u.id)) posts++;
        m.put("followers", String.valueOf(followers));
        m.put("followings", String.valueOf(u.followings.size()));
        m.put("posts", String.valueOf(posts));
        m.put("is_following", viewer != null && viewer.followings.contains(u.id));
        m.put("is_follower", viewer != null && u.followings.contains(viewer.id));
        m.put("is_blocked", viewer != null && viewer.blocked.contains(u.id));
        return m;
    }

    private JsonObject category(int id) {
        for (JsonElement c : categories) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) return c.getAsJsonObject();
        }
        return null;
    }

    private Map<String, Object> comicJson(ComicRec c, UserRec viewer, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("description", c.description);
        m.put("category", categoryJson(category(c.categoryId), base));
        m.put("image_url", base + "files/" + c.image);
        m.put("image_thumb_url", base + "files/" + c.image);
        m.put("image_thumb_25_url", c.thumb25);
        m.put("created_at", c.createdAt);
        m.put("timeago", timeAgo(c.millis));
        m.put("type", c.type);
        m.put("user", userJson(users.get(c.userId), viewer, null));
        m.put("likes", c.likes.size());
        m.put("dislikes", c.dislikes.size());
        int count = 0;
        for (CommentRec k : comments) if (k.comicId.equals(c.id)) count++;
        m.put("comments", count);
        m.put("liked", viewer != null && c.likes.contains(viewer.id));
        m.put("disliked", viewer != null && c.dislikes.contains(viewer.id));
        return m;
    }

    private Map<String, Object> categoryJson(JsonObject c, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.get("id").getAsInt());
        m.put("name", c.get("name").getAsString());
        m.put("image_url", base + "art/category-" + c.get("id").getAsInt() + ".png");
        m.put("image_thumb_url", base + "art/category-" + c.get("id").getAsInt() + ".png");
        return m;
    }

    private Map<String, Object> commentJson(CommentRec k, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", k.id);
        m.put("comment", k.comment);
        m.put("created_at", k.createdAt);
        m.put("user", userJson(users.get(k.userId), null, null));
        return m;
    }

    private Map<String, Object> packageJson(JsonObject p, String base) {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = p.get("id").getAsString();
        m.put("id", id);
        m.put("title", p.get("title").getAsString());
        m.put("name", p.get("title").getAsString());
        m.put("description", p.get("description").getAsString());
        m.put("icon_url", base + "art/" + id + "-icon.png");
        m.put("icon_thumb_url", base + "art/" + id + "-icon.png");
        m.put("banner_url", base + "art/" + id + "-banner.png");
        m.put("banner_thumb_url", base + "art/" + id + "-banner.png");
        m.put("type", p.get("type").getAsInt());
        int size = packageZip(p).length;
        m.put("size", size);
        m.put("size_formatted", String.format("%.1f KB", size / 1024.0));
        m.put("created_at", p.get("created_at").getAsString());
        m.put("version", p.get("version").getAsInt());
        return m;
    }

    private JsonObject pack(String id) throws HttpError {
        for (JsonElement p : packages) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        throw new HttpError(404, "Package not found");
    }

    /** Visible to the viewer: not deleted, not reported by them, no block either way. */
    private boolean visible(ComicRec c, UserRec viewer) {
        if (c.deleted) return false;
        if (viewer == null) return true;
        UserRec author = users.get(c.userId);
        return !c.reportedBy.contains(viewer.id) && !viewer.blocked.contains(author.id) && !author.blocked.contains(viewer.id);
    }

    private Map<String, Object> wall(String kind, UserRec viewer, String to, String authorId, String base) {
        List<Object> list = new ArrayList<>();
        for (int i = comics.size() - 1; i >= 0 && list.size() < PAGE; i--) {
            ComicRec c = comics.get(i);
            if (!visible(c, viewer) || (to != null && !to.isEmpty() && c.createdAt.compareTo(to) >= 0)) continue;
            if (kind.equals("featured") && c.likes.size() <= c.dislikes.size()) continue;
            if (kind.equals("feed") && (viewer == null || !viewer.followings.contains(c.userId))) continue;
            if (authorId != null && !c.userId.equals(authorId)) continue;
            list.add(comicJson(c, viewer, base));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comics", list);
        return m;
    }

    /** One page of a list, with links.next.href absolute and carrying the query it came with. */
    private Map<String, Object> paged(String listName, List<?> all, int size, Map<String, String> query, String base, String path) {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(listName, new ArrayList<>(all.subList(from, to)));
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", link(base + path, query, page));
        if (to < all.size()) links.put("next", link(base + path, query, page + 1));
        m.put("links", links);
        return m;
    }

    private static Map<String, String> link(String url, Map<String, String> query, int page) {
        StringBuilder href = new StringBuilder(url).append("?page=").append(page);
        try {
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (!e.getKey().equals("page") && !e.getKey().equals("n")) {
                    href.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> m = new HashMap<>();
        m.put("href", href.toString());
        return m;
    }

    private List<Object> usersJson(Iterable<UserRec> list, UserRec viewer) {
        List<Object> out = new ArrayList<>();
        for (UserRec u : list) out.add(userJson(u, viewer, null));
        return out;
    }

    // ---- images ----

    private String storeImage(String dataUrl, String prefix, int maxSide) throws HttpError {
        BufferedImage image = decode(dataUrl);
        String name = prefix + "-" + newId() + ".png";
        files.put(name, png(scale(image, maxSide)));
        return name;
    }

    private static BufferedImage decode(String dataUrl) throws HttpError {
        try {
            String data = dataUrl.substring(dataUrl.indexOf(',') + 1);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
            if (image == null) throw new HttpError(422, "image is not a picture");
            return image;
        } catch (IllegalArgumentException | IOException e) {
            throw new HttpError(422, "image is not a picture");
        }
    }

    private static BufferedImage scale(BufferedImage image, int maxSide) {
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (longer <= maxSide) return image;
        int w = Math.max(1, image.getWidth() * maxSide / longer), h = Math.max(1, image.getHeight() * maxSide / longer);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A placeholder: one solid shape on a light ground. */
    private static byte[] placeholder(int w, int h, Color color, boolean circle) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        if (!circle) g.fillRect(0, 0, w, h);
        g.setColor(color);
        if (circle) g.fillOval(0, 0, w, h);
        else g.fillRect(w / 6, h / 6, w * 2 / 3, h * 2 / 3);
        g.dispose();
        return png(image);
    }

    private static Color shade(JsonObject pack, int index) {
        Color c = new Color(Integer.parseInt(pack.get("color").getAsString().substring(1), 16));
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        return Color.getHSBColor(hsb[0], hsb[1], Math.max(0.3f, hsb[2] - 0.15f * index));
    }

    private byte[] art(String name) throws HttpError {
        Matcher m = Pattern.compile("category-(\\d+)\\.png").matcher(name);
        if (m.matches()) return placeholder(120, 120, new Color(0x607D8B + 0x101010 * Integer.parseInt(m.group(1))), false);
        m = Pattern.compile("(.+)-(icon|banner|sticker-(\\d+))\\.png").matcher(name);
        if (!m.matches()) throw new HttpError(404, "Not found");
        JsonObject p = pack(m.group(1));
        if (m.group(2).equals("icon")) return placeholder(96, 96, shade(p, 0), true);
        if (m.group(2).equals("banner")) return placeholder(360, 160, shade(p, 0), false);
        return placeholder(160, 160, shade(p, Integer.parseInt(m.group(3))), true);
    }

    /** A package's download, made once: the store lists its size and the download sends it. */
    private byte[] packageZip(JsonObject p) {
        String key = p.get("id").getAsString();
        if (!zips.containsKey(key)) {
            zips.put(key, makePackageZip(p));
        }
        return zips.get(key);
    }

    private byte[] makePackageZip(JsonObject p) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String id = p.get("id").getAsString();
                zip.putNextEntry(new ZipEntry("icon.png"));
                zip.write(art(id + "-icon.png"));
                for (int i = 0; i < p.get("stickers").getAsInt(); i++) {
                    zip.putNextEntry(new ZipEntry("images/" + (i + 1) + ".png"));
                    zip.write(art(id + "-sticker-" + i + ".png"));
                }
                zip.putNextEntry(new ZipEntry("meta.json"));
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("id", id);
                meta.put("title", p.get("title").getAsString());
                meta.put("name", p.get("title").getAsString());
                meta.put("description", p.get("description").getAsString());
                meta.put("type", p.get("type").getAsInt());
                meta.put("version", p.get("version").getAsInt());
                meta.put("created_at", p.get("created_at").getAsString());
                zip.write(gson.toJson(meta).getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException | HttpError e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- routes ----

    private Object route(String route, Map<String, String> q, Map<String, String> f, String base) throws HttpError {
        Matcher m;
        if ((m = Pattern.compile("GET (files|art)/(.+)").matcher(route)).matches()) {
            if (m.group(1).equals("art")) return art(m.group(2));
            byte[] bytes = files.get(m.group(2));
            if (bytes == null) throw new HttpError(404, "Not found");
            return bytes;
        }
        switch (route) {
            case "POST user/register": {
                String email = required(f, "email"), password = required(f, "password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(422, "Email is not a valid email address.");
                if (password.length() < 6) throw new HttpError(422, "Password should contain at least 6 characters.");
                for (UserRec u : users.values()) {
                    if (email.equalsIgnoreCase(u.email)) throw new HttpError(422, "This email address has already been taken.");
                }
                UserRec u = new UserRec();
                u.id = newId();
                u.email = email;
                u.username = email.substring(0, email.indexOf('@')) + u.id;
                u.fullname = email.substring(0, email.indexOf('@'));
                u.passwordHash = hash(password);
                u.regid = f.get("regid");
                users.put(u.id, u);
                u.emailCode = code(u, "E-mail verification");
                return userJson(u, u, issueToken(u));
            }
            case "POST user/login": {
                String name = required(f, "username"), password = required(f, "password");
                for (UserRec u : users.values()) {
                    if ((name.equalsIgnoreCase(u.email) || name.equals(u.username)) && hash(password).equals(u.passwordHash)) {
                        if (f.get("regid") != null) u.regid = f.get("regid");
                        return userJson(u, u, issueToken(u));
                    }
                }
                throw new HttpError(422, "Incorrect username or password.");
            }
            case "POST user/facebook-login": {
                String fbId = required(f, "facebook_id");
                required(f, "access_token");
                UserRec u = null;
                for (UserRec other : users.values()) if (fbId.equals(other.facebookId)) u = other;
                if (u == null) {
                    u = new UserRec();
                    u.id = newId();
                    u.facebookId = fbId;
                    u.email = f.get("email");
                    u.emailVerified = u.email != null && !u.email.isEmpty();
                    u.fullname = f.get("name");
                    u.username = "fb" + u.id;
                    users.put(u.id, u);
                }
                u.picture = f.get("picture");
                u.pictureThumb = f.get("picture_thumb");
                u.pictureThumb50 = f.get("picture_thumb_50");
                if (f.get("regid") != null) u.regid = f.get("regid");
                return userJson(u, u, issueToken(u));
            }
            case "POST user/logout": {
                viewer(q, true);
                tokens.remove(q.get("access-token"));
                return new LinkedHashMap<>();
            }
            case "POST user/verify-email": {
                UserRec u = viewer(q, true);
                if (u.emailCode == null || !u.emailCode.equals(required(f, "code"))) throw new HttpError(422, "The code is wrong.");
                u.emailVerified = true;
                u.emailCode = null;
                return userJson(u, u, null);
            }
            case "POST user/resend-email-verification-code": {
                UserRec u = viewer(q, true);
                if (u.emailVerified) throw new HttpError(422, "Your e-mail is already verified.");
                u.emailCode = code(u, "E-mail verification");
                return new LinkedHashMap<>();
            }
            case "POST user/forgot-password":
            case "POST user/resend-password-reset-code": {
                UserRec u = byEmail(required(f, "email"));
                u.resetCode = code(u, "Password reset");
                return new LinkedHashMap<>();
            }
            case "POST user/verify-code": {
                UserRec u = byEmail(required(f, "email"));
                if (u.resetCode == null || !u.resetCode.equals(required(f, "code"))) throw new HttpError(422, "The code is wrong.");
                return new LinkedHashMap<>();
            }
            case "POST user/reset-password": {
                UserRec u = byEmail(required(f, "email"));
                if (u.resetCode == null || !u.resetCode.equals(required(f, "code"))) throw new HttpError(422, "The code is wrong.");
                String password = required(f, "password");
                if (password.length() < 6) throw new HttpError(422, "Password should contain at least 6 characters.");
                u.passwordHash = hash(password);
                u.resetCode = null;
                return new LinkedHashMap<>();
            }
            case "GET user/check-quota": {
                UserRec u = viewer(q, true);
                int today = 0;
                for (ComicRec c : comics) if (c.userId.equals(u.id) && c.millis > System.currentTimeMillis() - 86400000L) today++;
                Map<String, Object> quota = new LinkedHashMap<>();
                quota.put("exceeded", today >= DAILY_UPLOADS);
                return quota;
            }
            case "POST me/regid": {
                viewer(q, true).regid = required(f, "regid");
                return new LinkedHashMap<>();
            }
            case "POST me": {
                UserRec u = viewer(q, true);
                String username = required(f, "username");
                for (UserRec other : users.values()) {
                    if (other != u && username.equals(other.username)) throw new HttpError(422, "This username has already been taken.");
                }
                String password = f.get("password");
                boolean newPassword = password != null && !password.isEmpty();
                if (newPassword && password.length() < 6) throw new HttpError(422, "Password should contain at least 6 characters.");
                u.username = username;
                if (f.get("fullname") != null) u.fullname = f.get("fullname");
                if (newPassword) u.passwordHash = hash(password);
                return userJson(u, u, q.get("access-token"));
            }
            case "POST me/picture": {
                UserRec u = viewer(q, true);
                String image = required(f, "image");
                u.picture = base + "files/" + storeImage(image, "picture", 1000);
                u.pictureThumb = base + "files/" + storeImage(image, "picture", 250);
                u.pictureThumb50 = base + "files/" + storeImage(image, "picture", 50);
                return userJson(u, u, q.get("access-token"));
            }
            case "GET me/comics": {
                UserRec u = viewer(q, true);
                return wall("new", u, q.get("to"), u.id, base);
            }
            case "GET users/blocked": {
                UserRec u = viewer(q, true);
                List<UserRec> list = new ArrayList<>();
                for (String id : u.blocked) list.add(users.get(id));
                return paged("users", usersJson(list, u), USER_PAGE, q, base, "users/blocked");
            }
            case "GET users/search": {
                UserRec viewer = viewer(q, false);
                String text = required(q, "q").toLowerCase();
                List<UserRec> list = new ArrayList<>();
                for (UserRec u : users.values()) {
                    if ((u.username + " " + u.fullname).toLowerCase().contains(text)
                            && (viewer == null || !u.blocked.contains(viewer.id))) list.add(u);
                }
                return paged("users", usersJson(list, viewer), USER_PAGE, q, base, "users/search");
            }
            case "GET categories":
                List<Object> list = new ArrayList<>();
                for (JsonElement c : categories) list.add(categoryJson(c.getAsJsonObject(), base));
                return list;
            case "GET store/packages": {
                List<Object> all = new ArrayList<>();
                for (JsonElement p : packages) all.add(packageJson(p.getAsJsonObject(), base));
                int size = q.containsKey("per-page") ? Integer.parseInt(q.get("per-page")) : 15;
                return paged("packages", all, size, q, base, "store/packages");
            }
            case "POST comics/upload": {
                UserRec u = viewer(q, true);
                String image = required(f, "image");
                int categoryId;
                try {
                    categoryId = Integer.parseInt(required(f, "category_id"));
                } catch (NumberFormatException e) {
                    throw new HttpError(422, "category id is not a number");
                }
                if (category(categoryId) == null) throw new HttpError(422, "Category not found");
                ComicRec c = new ComicRec();
                c.id = newId();
                c.userId = u.id;
                c.description = f.get("description") == null ? "" : f.get("description");
                c.tags = f.get("tags");
                c.categoryId = categoryId;
                c.type = "gif".equalsIgnoreCase(f.get("type")) ? "gif" : "jpeg";
                String data = image.substring(image.indexOf(',') + 1);
                BufferedImage picture = decode(image);
                c.image = "comic-" + c.id + (c.type.equals("gif") ? ".gif" : ".png");
                files.put(c.image, c.type.equals("gif") ? Base64.getMimeDecoder().decode(data) : png(picture));
                c.thumb25 = Base64.getEncoder().encodeToString(png(scale(picture, 25)));
                c.millis = now();
                c.createdAt = format(c.millis);
                comics.add(c);
                return comicJson(c, u, base);
            }
            default:
                return routeById(route, q, f, base);
        }
    }

    private UserRec byEmail(String email) throws HttpError {
        for (UserRec u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        throw new HttpError(422, "There is no user with this email address.");
    }

    private Object routeById(String route, Map<String, String> q, Map<String, String> f, String base) throws HttpError {
        Matcher m = Pattern.compile("(GET|POST) (comics|users|comic|store)/(delete-comment/)?([^/]+)(?:/([a-z-]+))?").matcher(route);
        if (!m.matches()) throw new HttpError(404, "Not found");
        String kind = m.group(2), id = m.group(4), action = m.group(5) == null ? "" : m.group(5);
        if (m.group(3) != null) {
            UserRec u = viewer(q, true);
            for (CommentRec k : comments) {
                if (String.valueOf(k.id).equals(id)) {
                    if (!k.userId.equals(u.id)) throw new HttpError(403, "You can only delete your own comments.");
                    comments.remove(k);
                    return new LinkedHashMap<>();
                }
            }
            throw new HttpError(404, "Comment not found");
        }
        if (kind.equals("comics") && action.isEmpty() && id.matches("new|featured|feed")) {
            return wall(id, viewer(q, false), q.get("to"), null, base);
        }
        switch (kind + " " + action) {
            case "comic ":
                return comicJson(comic(id), viewer(q, false), base);
            case "comics like":
            case "comics unlike":
            case "comics dislike":
            case "comics undislike": {
                UserRec u = viewer(q, true);
                ComicRec c = comic(id);
                if (action.equals("like")) { c.likes.add(u.id); c.dislikes.remove(u.id); }
                if (action.equals("unlike")) c.likes.remove(u.id);
                if (action.equals("dislike")) { c.dislikes.add(u.id); c.likes.remove(u.id); }
                if (action.equals("undislike")) c.dislikes.remove(u.id);
                return comicJson(c, u, base);
            }
            case "comics report": {
                comic(id).reportedBy.add(viewer(q, true).id);
                return new LinkedHashMap<>();
            }
            case "comics delete": {
                UserRec u = viewer(q, true);
                ComicRec c = comic(id);
                if (!c.userId.equals(u.id)) throw new HttpError(403, "You can only delete your own comics.");
                c.deleted = true;
                return new LinkedHashMap<>();
            }
            case "comics comments": {
                comic(id);
                List<Object> list = new ArrayList<>();
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (comments.get(i).comicId.equals(id)) list.add(commentJson(comments.get(i), base));
                }
                return paged("comments", list, PAGE, q, base, "comics/" + id + "/comments");
            }
            case "comics comment": {
                UserRec u = viewer(q, true);
                comic(id);
                CommentRec k = new CommentRec();
                k.id = Integer.parseInt(newId());
                k.comicId = id;
                k.userId = u.id;
                k.comment = required(f, "comment");
                k.createdAt = format(now());
                comments.add(k);
                return commentJson(k, base);
            }
            case "users ":
                return userJson(user(id), viewer(q, false), null);
            case "users comics":
                return wall("new", viewer(q, false), q.get("to"), user(id).id, base);
            case "users follow":
            case "users unfollow":
            case "users block":
            case "users unblock":
            case "users report": {
                UserRec u = viewer(q, true), other = user(id);
                if (other == u) throw new HttpError(422, "That is you.");
                if (action.equals("follow")) u.followings.add(other.id);
                if (action.equals("unfollow")) u.followings.remove(other.id);
                if (action.equals("block")) { u.blocked.add(other.id); u.followings.remove(other.id); other.followings.remove(u.id); }
                if (action.equals("unblock")) u.blocked.remove(other.id);
                if (action.equals("report")) other.reportedBy.add(u.id);
                return userJson(other, u, null);
            }
            case "users followings":
            case "users followers": {
                UserRec viewer = viewer(q, true), u = user(id);
                List<UserRec> list = new ArrayList<>();
                for (UserRec other : users.values()) {
                    if (action.equals("followings") ? u.followings.contains(other.id) : other.followings.contains(u.id)) list.add(other);
                }
                return paged("users", usersJson(list, viewer), USER_PAGE, q, base, "users/" + id + "/" + action);
            }
            case "store preview": {
                JsonObject p = pack(id);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < p.get("stickers").getAsInt(); i++) {
                    Map<String, Object> image = new LinkedHashMap<>();
                    image.put("image", base + "art/" + id + "-sticker-" + i + ".png");
                    image.put("keywords", new ArrayList<>());
                    list.add(image);
                }
                return list;
            }
            case "store download":
                return packageZip(pack(id));
            default:
                throw new HttpError(404, "Not found");
        }
    }
}
