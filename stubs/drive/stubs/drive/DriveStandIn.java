// Stand-in for Google Drive's REST API v3 server, used by the tests and the README's start command.
// It serves /drive/v3/... and /upload/drive/v3/... on 127.0.0.1 and keeps its data on disk.
package stubs.drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class DriveStandIn {
    public static final String FOLDER = "application/vnd.google-apps.folder";
    static final String APPS = "application/vnd.google-apps.";
    static final String JSON_TYPE = "application/json; charset=UTF-8";
    /**
     * The text after this prefix is taken as the caller's email and becomes the user, created on
     * first use; no OAuth token is checked, unlike Drive, and only emails passed to revoke are
     * refused with 401.
     */
    static final String TOKEN_PREFIX = "Bearer standin-token:";
    /**
     * Every user gets this same fixed limit here, while Drive reports each account's own storage
     * limit.
     */
    static final long QUOTA_LIMIT = 15L << 30;
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final Pattern CONTENT_RANGE = Pattern.compile("\\s*bytes\\s+(?:\\*|(\\d+)\\s*-\\s*(\\d+))\\s*/\\s*(\\*|\\d+)\\s*");
    static final Pattern RANGE = Pattern.compile("\\s*bytes\\s*=\\s*(\\d*)\\s*-\\s*(\\d*)\\s*");

    static final class Entry {
        String id, owner, name, mimeType, md5, driveId;
        List<String> parents = new ArrayList<>();
        long size, modified;
        boolean trashed, starred, abusive, sharedWithMe, root;
    }
    static final class User { String root; List<String> log = new ArrayList<>(); }
    static final class SharedDrive { String id, name, owner; List<String> log = new ArrayList<>(); }
    static final class State {
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, SharedDrive> drives = new LinkedHashMap<>();
        Map<String, Entry> files = new LinkedHashMap<>();
        Set<String> revoked = new HashSet<>();
    }
    static final class Session {
        String email, fileId, name, parent, mimeType, resultId;
        Long modified;
        long total = -1, received;
        Path tmp;
    }
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final String reason;
        ApiError(int code, String reason, String message) { super(message); this.code = code; this.reason = reason; }
    }
    record Resp(int status, Map<String, String> headers, byte[] body, InputStream stream, long length) {
        static Resp of(int status) { return new Resp(status, new LinkedHashMap<>(), null, null, 0); }
        static Resp json(int status, JsonElement json) {
            return new Resp(status, new LinkedHashMap<>(Map.of("Content-Type", JSON_TYPE)), json.toString().getBytes(UTF_8), null, 0);
        }
    }

    private final Gson gson = new Gson();
    private final Path dir, blobs, uploads;
    private final int port;
    private final Map<String, Session> sessions = new HashMap<>();
    private State st = new State();
    private HttpServer server;
    private ExecutorService pool;
    private int requests, failCount, failStatus;
    private String failReason;

    public DriveStandIn(Path dataDir) { this(dataDir, 0); }

    public DriveStandIn(Path dataDir, int port) {
        this.dir = dataDir; this.port = port;
        this.blobs = dataDir.resolve("blobs"); this.uploads = dataDir.resolve("uploads");
        try {
            Files.createDirectories(blobs);
            Files.createDirectories(uploads);
            try (Stream<Path> old = Files.list(uploads)) { for (Path p : old.toList()) Files.deleteIfExists(p); }
            Path index = dataDir.resolve("index.json");
            if (Files.exists(index)) st = gson.fromJson(Files.readString(index), State.class);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    // ---- in-process API ----

    public synchronized DriveStandIn start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "drive-standin"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); server = null; }
    }

    public synchronized String rootUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
    public synchronized String rootFolderId(String email) { return user(email).root; }
    public synchronized String createFolder(String email, String parentId, String name) {
        return changed(newEntry(norm(email), parentId, name, FOLDER)).id;
    }
    public synchronized String putFile(String email, String parentId, String name, byte[] data) {
        Entry e = newEntry(norm(email), parentId, name, guessType(name));
        writeBlob(e, data);
        return changed(e).id;
    }
    public synchronized String createGoogleDoc(String email, String parentId, String name) {
        return changed(newEntry(norm(email), parentId, name, APPS + "document")).id;
    }
    public synchronized void trash(String id) { changed(entry(id)).trashed = true; save(); }
    public synchronized void rename(String id, String name) { changed(entry(id)).name = name; save(); }
    public synchronized void setStarred(String id, boolean starred) { changed(entry(id)).starred = starred; save(); }
    public synchronized void setSharedWithMe(String id, boolean shared) { changed(entry(id)).sharedWithMe = shared; save(); }
    public synchronized void markAbusive(String id) { entry(id).abusive = true; save(); }
    public synchronized void delete(String id) { remove(entry(id)); save(); }
    public synchronized void revoke(String email) { st.revoked.add(norm(email)); save(); }
    public synchronized int requestCount() { return requests; }
    /** The next count requests fail with this status; status 0 drops the connection without an answer. */
    public synchronized void failNext(int count, int status, String reason) { failCount = count; failStatus = status; failReason = reason; }

    public synchronized byte[] read(String id) {
        Entry e = entry(id);
        if (!hasContent(e)) return null;
        try { return Files.readAllBytes(blob(e.id)); } catch (IOException x) { throw new UncheckedIOException(x); }
    }

    /** Id of the non-trashed item at a path such as "/a/b.txt" in the user's My Drive, or null. */
    public synchronized String findByPath(String email, String path) {
        String id = user(email).root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            Entry c = child(id, part);
            if (c == null) return null;
            id = c.id;
        }
        return id;
    }

    public synchronized String createSharedDrive(String email, String name) {
        SharedDrive d = new SharedDrive();
        d.id = "0A" + newId().substring(0, 17); d.name = name; d.owner = norm(email);
        user(d.owner);
        Entry root = new Entry();
        root.id = d.id; root.owner = d.owner; root.name = name; root.mimeType = FOLDER; root.driveId = d.id;
        root.root = true; root.modified = System.currentTimeMillis();
        st.drives.put(d.id, d); st.files.put(d.id, root);
        save();
        return d.id;
    }

    /** Copies a local folder tree into the user's My Drive; folders of the same name are reused, files replaced. */
    public synchronized void importTree(String email, Path local) throws IOException { importInto(norm(email), user(email).root, local); }

    private void importInto(String email, String parentId, Path local) throws IOException {
        List<Path> items;
        try (Stream<Path> s = Files.list(local)) { items = s.sorted().toList(); }
        for (Path p : items) {
            String name = p.getFileName().toString();
            Entry existing = child(parentId, name);
            if (Files.isDirectory(p)) {
                importInto(email, existing != null && FOLDER.equals(existing.mimeType) ? existing.id : createFolder(email, parentId, name), p);
            } else if (existing != null && hasContent(existing)) {
                writeBlob(existing, Files.readAllBytes(p));
                existing.modified = Files.getLastModifiedTime(p).toMillis();
                changed(existing);
            } else {
                entry(putFile(email, parentId, name, Files.readAllBytes(p))).modified = Files.getLastModifiedTime(p).toMillis();
                save();
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            Resp r;
            try {
                byte[] body = ex.getRequestBody().readAllBytes();
                // the Google client library gzips what it sends
                if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
                }
                synchronized (this) { r = route(ex, body); }
            } catch (ApiError e) {
                if (e.code == 0) return;
                r = error(e.code, e.reason, e.getMessage());
            } catch (RuntimeException e) {
                r = error(500, "backendError", String.valueOf(e));
            }
            r.headers().forEach(ex.getResponseHeaders()::set);
            byte[] b = r.body() == null ? new byte[0] : r.body();
            long len = r.stream() != null ? r.length() : b.length;
            ex.sendResponseHeaders(r.status(), len == 0 ? -1 : len);
            if (r.stream() != null) {
                try (InputStream in = r.stream(); OutputStream out = ex.getResponseBody()) {
                    byte[] buf = new byte[65536];
                    for (long left = len; left > 0; ) {
                        int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) break;
                        out.write(buf, 0, n);
                        left -= n;
                    }
                }
            } else if (b.length > 0) {
                try (OutputStream out = ex.getResponseBody()) { out.write(b); }
            }
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private Resp route(HttpExchange ex, byte[] body) {
        requests++;
        if (failCount > 0) { failCount--; throw new ApiError(failStatus, failReason, "Stand-in fault: " + failReason); }
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) {
            method = override.toUpperCase(Locale.ROOT);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, UTF_8)));
                body = new byte[0];
            }
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith(TOKEN_PREFIX) || st.revoked.contains(norm(auth.substring(TOKEN_PREFIX.length()))))
            throw new ApiError(401, "authError", "Invalid Credentials");
        String email = norm(auth.substring(TOKEN_PREFIX.length()));
        user(email);

        String path = ex.getRequestURI().getPath();
        boolean upload = path.startsWith("/upload/drive/v3/");
        if (!upload && !path.startsWith("/drive/v3/")) throw new ApiError(404, "notFound", "Not Found");
        String[] p = path.substring(upload ? 17 : 10).split("/");
        String id = p.length > 1 ? p[1] : null;
        String key = (upload ? "upload " : "") + method + " " + p[0]
                + (p.length > 1 ? "/" + ("files".equals(p[0]) ? "*" : p[1]) : "") + (p.length > 2 ? "/" + p[2] : "");
        switch (key) {
            case "GET about": return Resp.json(200, about(email));
            case "GET changes/startPageToken": {
                JsonObject o = new JsonObject();
                o.addProperty("kind", "drive#startPageToken");
                // Page tokens here are decimal offsets into the change log, as in changes() and
                // page(), where Drive hands out opaque strings.
                o.addProperty("startPageToken", String.valueOf(log(email, q.get("driveId")).size()));
                return Resp.json(200, o);
            }
            case "GET changes": return Resp.json(200, changes(email, q));
            case "GET drives": {
                List<SharedDrive> ds = st.drives.values().stream().filter(d -> d.owner.equals(email)).toList();
                return Resp.json(200, page("drive#driveList", "drives", ds, q, 10, 100, d -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("kind", "drive#drive"); o.addProperty("id", d.id); o.addProperty("name", d.name);
                    return o;
                }));
            }
            case "GET files": {
                Predicate<Entry> pred = q.get("q") == null ? e -> true : new Query(q.get("q"), user(email).root).parse();
                List<Entry> list = st.files.values().stream().filter(e -> e.owner.equals(email) && !e.root && pred.test(e))
                        .sorted(Comparator.comparing((Entry e) -> e.name, String.CASE_INSENSITIVE_ORDER)
                                .thenComparing(e -> e.name).thenComparing(e -> e.id)).toList();
                return Resp.json(200, page("drive#fileList", "files", list, q, 100, 1000, this::resource));
            }
            case "POST files": {
                JsonObject m = meta(body);
                Entry e = newEntry(email, firstParent(m, "root"), str(m, "name", "Untitled"), str(m, "mimeType", "application/octet-stream"));
                if (hasContent(e)) writeBlob(e, new byte[0]);
                applyMeta(e, m);
                return Resp.json(200, resource(changed(e)));
            }
            case "GET files/*": return get(file(email, id), q, ex.getRequestHeaders().getFirst("Range"));
            case "PATCH files/*": {
                Entry e = file(email, id);
                applyMeta(e, meta(body));
                // Any number of parents can be added here, while Drive keeps an item in a single
                // parent folder and refuses a second one.
                for (String a : list(q.get("addParents"))) {
                    Entry parent = folder(email, a);
                    if (!e.parents.contains(parent.id)) e.parents.add(parent.id);
                }
                for (String r : list(q.get("removeParents"))) e.parents.remove("root".equals(r) ? user(email).root : r);
                return Resp.json(200, resource(changed(e)));
            }
            case "DELETE files/*": {
                Entry e = file(email, id);
                if (e.root) throw new ApiError(403, "insufficientFilePermissions", "The root folder cannot be deleted.");
                remove(e);
                save();
                return Resp.of(204);
            }
            case "POST files/*/copy": {
                Entry src = file(email, id);
                if (FOLDER.equals(src.mimeType)) throw new ApiError(403, "fileNotCopyable", "Folders cannot be copied.");
                JsonObject m = meta(body);
                Entry c = newEntry(email, firstParent(m, src.parents.isEmpty() ? "root" : src.parents.get(0)),
                        str(m, "name", "Copy of " + src.name), src.mimeType);
                if (hasContent(src)) {
                    try { Files.copy(blob(src.id), blob(c.id), StandardCopyOption.REPLACE_EXISTING); }
                    catch (IOException x) { throw new UncheckedIOException(x); }
                    c.size = src.size; c.md5 = src.md5;
                }
                applyMeta(c, m);
                return Resp.json(200, resource(changed(c)));
            }
            case "upload POST files": {
                JsonObject m = meta(body);
                Session s = session(email, q, ex);
                s.name = str(m, "name", "Untitled");
                s.parent = folder(email, firstParent(m, "root")).id;
                String type = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
                s.mimeType = str(m, "mimeType", type != null ? type : guessType(s.name));
                s.modified = m.has("modifiedTime") ? time(m.get("modifiedTime").getAsString()) : null;
                return sessionCreated(s);
            }
            case "upload PATCH files/*": {
                Entry e = file(email, id);
                if (!hasContent(e)) throw new ApiError(403, "fileNotUploadable", "This file has no binary content.");
                JsonObject m = meta(body);
                Session s = session(email, q, ex);
                s.fileId = e.id;
                s.name = str(m, "name", null);
                s.modified = m.has("modifiedTime") ? time(m.get("modifiedTime").getAsString()) : null;
                return sessionCreated(s);
            }
            case "upload PUT files": return chunk(sessions.get(q.get("upload_id")), body, ex.getRequestHeaders().getFirst("Content-Range"));
            // Drive endpoints not listed above, such as files.export, permissions or
            // files.generateIds, answer 404 notFound here.
            default: throw new ApiError(404, "notFound", "Not Found");
        }
    }

    private JsonObject about(String email) {
        long usage = st.files.values().stream().filter(e -> e.owner.equals(email) && e.driveId == null && hasContent(e))
                .mapToLong(e -> e.size).sum();
        JsonObject user = new JsonObject();
        user.addProperty("kind", "drive#user");
        user.addProperty("displayName", email.contains("@") ? email.substring(0, email.indexOf('@')) : email);
        user.addProperty("emailAddress", email);
        user.addProperty("permissionId", Long.toUnsignedString(email.hashCode() & 0xffffffffL) + "0" + email.length());
        user.addProperty("me", true);
        JsonObject quota = new JsonObject();
        quota.addProperty("limit", String.valueOf(QUOTA_LIMIT));
        quota.addProperty("usage", String.valueOf(usage));
        quota.addProperty("usageInDrive", String.valueOf(usage));
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#about");
        o.add("user", user);
        o.add("storageQuota", quota);
        return o;
    }

    private JsonObject changes(String email, Map<String, String> q) {
        List<String> log = log(email, q.get("driveId"));
        int from = intParam(q.get("pageToken"), -1);
        if (from < 0 || from > log.size()) throw new ApiError(400, "invalid", "Invalid Value");
        int to = Math.min(log.size(), from + pageSize(q, 100, 1000));
        JsonArray arr = new JsonArray();
        for (String fileId : log.subList(from, to)) {
            Entry e = st.files.get(fileId);
            if (e == null && "false".equals(q.get("includeRemoved"))) continue;
            JsonObject c = new JsonObject();
            c.addProperty("kind", "drive#change");
            c.addProperty("changeType", "file");
            c.addProperty("removed", e == null);
            c.addProperty("fileId", fileId);
            if (e != null) c.add("file", resource(e));
            arr.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#changeList");
        o.add("changes", arr);
        o.addProperty(to < log.size() ? "nextPageToken" : "newStartPageToken", String.valueOf(to));
        return o;
    }

    private <T> JsonObject page(String kind, String field, List<T> items, Map<String, String> q, int def, int max,
                                Function<T, JsonElement> f) {
        int from = intParam(q.get("pageToken"), 0);
        if (from < 0 || from > items.size()) throw new ApiError(400, "invalid", "Invalid Value");
        int to = Math.min(items.size(), from + pageSize(q, def, max));
        JsonArray arr = new JsonArray();
        items.subList(from, to).forEach(i -> arr.add(f.apply(i)));
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        if (to < items.size()) o.addProperty("nextPageToken", String.valueOf(to));
        o.add(field, arr);
        return o;
    }

    private Resp get(Entry e, Map<String, String> q, String range) {
        if (!"media".equals(q.get("alt"))) return Resp.json(200, resource(e));
        if (!hasContent(e)) throw new ApiError(403, "fileNotDownloadable",
                "Only files with binary content can be downloaded. Use Export with Docs Editors files.");
        if (e.abusive && !"true".equals(q.get("acknowledgeAbuse"))) throw new ApiError(403, "cannotDownloadAbusiveFile",
                "This file has been identified as malware or spam and cannot be downloaded.");
        long start = 0, end = e.size - 1;
        Resp r = Resp.of(200);
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) start = Math.max(0, e.size - Long.parseLong(m.group(2)));
            else start = Long.parseLong(m.group(1));
            if (!m.group(1).isEmpty() && !m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            if (start > end) throw new ApiError(416, "requestedRangeNotSatisfiable", "Request range not satisfiable");
            r = Resp.of(206);
            r.headers().put("Content-Range", "bytes " + start + "-" + end + "/" + e.size);
        }
        try {
            InputStream in = Files.newInputStream(blob(e.id));
            in.skipNBytes(start);
            r.headers().put("Content-Type", e.mimeType);
            return new Resp(r.status(), r.headers(), null, in, end - start + 1);
        } catch (IOException x) { throw new UncheckedIOException(x); }
    }

    // ---- resumable uploads ----

    private Session session(String email, Map<String, String> q, HttpExchange ex) {
        // Drive also accepts uploadType=media and multipart, which get 400 here.
        if (!"resumable".equals(q.get("uploadType")))
            throw new ApiError(400, "badRequest", "The stand-in only supports uploadType=resumable.");
        Session s = new Session();
        s.email = email;
        String len = ex.getRequestHeaders().getFirst("X-Upload-Content-Length");
        s.total = len == null ? -1 : intParam(len.trim(), -1);
        return s;
    }

    private Resp sessionCreated(Session s) {
        String sid = newId();
        s.tmp = uploads.resolve(sid);
        try { Files.write(s.tmp, new byte[0]); } catch (IOException x) { throw new UncheckedIOException(x); }
        sessions.put(sid, s);
        Resp r = Resp.of(200);
        r.headers().put("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + sid);
        return r;
    }

    private Resp chunk(Session s, byte[] body, String contentRange) {
        if (s == null) throw new ApiError(404, "notFound", "Upload session not found.");
        if (s.resultId != null) return Resp.json(200, resource(entry(s.resultId)));
        long start = 0;
        if (contentRange != null) {
            Matcher m = CONTENT_RANGE.matcher(contentRange);
            if (!m.matches()) throw new ApiError(400, "badRequest", "Invalid Content-Range: " + contentRange);
            if (!"*".equals(m.group(3))) s.total = Long.parseLong(m.group(3));
            if (m.group(1) == null) {                       // status query: bytes */total
                if (body.length > 0) throw new ApiError(400, "badRequest", "Content-Range bytes */N needs an empty body.");
                if (s.total == s.received) return finish(s);
                return progress(s);
            }
            start = Long.parseLong(m.group(1));
            if (Long.parseLong(m.group(2)) - start + 1 != body.length)
                throw new ApiError(400, "badRequest", "Content-Range does not match the body length.");
        } else if (s.total < 0) {
            s.total = body.length;
        } else if (body.length != s.total) {                // without a range the body is the whole file
            throw new ApiError(400, "badRequest", "Body length " + body.length + " does not match the upload length " + s.total + ".");
        }
        if (start != s.received)
            throw new ApiError(400, "badRequest", "Chunk starts at " + start + " but " + s.received + " bytes were received.");
        if (s.total >= 0 && s.received + body.length > s.total)
            throw new ApiError(400, "badRequest", "More bytes than the announced upload length.");
        try { Files.write(s.tmp, body, StandardOpenOption.APPEND); } catch (IOException x) { throw new UncheckedIOException(x); }
        s.received += body.length;
        return s.received == s.total ? finish(s) : progress(s);
    }

    private Resp progress(Session s) {
        Resp r = Resp.of(308);
        if (s.received > 0) r.headers().put("Range", "bytes=0-" + (s.received - 1));
        return r;
    }

    private Resp finish(Session s) {
        Entry e = s.fileId != null ? file(s.email, s.fileId) : newEntry(s.email, s.parent, s.name, s.mimeType);
        if (s.fileId != null && s.name != null) e.name = s.name;
        try {
            Files.move(s.tmp, blob(e.id), StandardCopyOption.REPLACE_EXISTING);
            e.size = Files.size(blob(e.id));
            try (InputStream in = Files.newInputStream(blob(e.id))) { e.md5 = md5(in); }
        } catch (IOException x) { throw new UncheckedIOException(x); }
        e.modified = s.modified != null ? s.modified : System.currentTimeMillis();
        s.resultId = e.id;
        return Resp.json(200, resource(changed(e)));
    }

    // ---- model helpers ----

    private User user(String email) {
        String key = norm(email);
        User u = st.users.get(key);
        if (u == null) {
            Entry root = new Entry();
            root.id = newId(); root.owner = key; root.name = "My Drive"; root.mimeType = FOLDER; root.root = true;
            root.modified = System.currentTimeMillis();
            st.files.put(root.id, root);
            u = new User();
            u.root = root.id;
            st.users.put(key, u);
            save();
        }
        return u;
    }

    private List<String> log(String email, String driveId) {
        if (driveId == null) return user(email).log;
        SharedDrive d = st.drives.get(driveId);
        if (d == null || !d.owner.equals(email)) throw new ApiError(404, "notFound", "Shared drive not found: " + driveId);
        return d.log;
    }

    private Entry entry(String id) {
        Entry e = st.files.get(id);
        if (e == null) throw new IllegalArgumentException("No such file: " + id);
        return e;
    }

    private Entry file(String email, String id) {
        Entry e = st.files.get("root".equals(id) ? user(email).root : id);
        if (e == null || !e.owner.equals(email)) throw new ApiError(404, "notFound", "File not found: " + id + ".");
        return e;
    }

    private Entry folder(String email, String id) {
        Entry e = file(email, id);
        if (!FOLDER.equals(e.mimeType)) throw new ApiError(400, "invalidParent", "The parent is not a folder: " + id);
        return e;
    }

    private Entry child(String parentId, String name) {
        return st.files.values().stream().filter(e -> e.parents.contains(parentId) && !e.trashed && e.name.equals(name))
                .findFirst().orElse(null);
    }

    private Entry newEntry(String email, String parentId, String name, String mimeType) {
        Entry parent = folder(email, parentId == null ? "root" : parentId);
        Entry e = new Entry();
        e.id = newId(); e.owner = email; e.name = name; e.mimeType = mimeType; e.driveId = parent.driveId;
        e.parents.add(parent.id);
        e.modified = System.currentTimeMillis();
        st.files.put(e.id, e);
        return e;
    }

    private void applyMeta(Entry e, JsonObject m) {
        if (m.has("name")) e.name = m.get("name").getAsString();
        if (m.has("trashed")) e.trashed = m.get("trashed").getAsBoolean();
        if (m.has("starred")) e.starred = m.get("starred").getAsBoolean();
        if (m.has("modifiedTime")) e.modified = time(m.get("modifiedTime").getAsString());
    }

    /** Logs a change of the entry in its drive's change log and saves the index. */
    private Entry changed(Entry e) {
        (e.driveId != null ? st.drives.get(e.driveId).log : user(e.owner).log).add(e.id);
        save();
        return e;
    }

    private void remove(Entry e) {
        for (Entry c : st.files.values().stream().filter(c -> c.parents.contains(e.id)).toList()) remove(c);
        st.files.remove(e.id);
        try { Files.deleteIfExists(blob(e.id)); } catch (IOException x) { throw new UncheckedIOException(x); }
        (e.driveId != null ? st.drives.get(e.driveId).log : user(e.owner).log).add(e.id);
        if (e.root && e.driveId != null) st.drives.remove(e.driveId);
    }

    private void writeBlob(Entry e, byte[] data) {
        try { Files.write(blob(e.id), data); } catch (IOException x) { throw new UncheckedIOException(x); }
        e.size = data.length;
        e.md5 = md5(new java.io.ByteArrayInputStream(data));
    }

    /**
     * The fields parameter is ignored: every file comes back with this fixed set of properties,
     * while Drive returns only what fields names, or a short default set.
     */
    private JsonObject resource(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("mimeType", e.mimeType);
        if (!e.parents.isEmpty()) { JsonArray ps = new JsonArray(); e.parents.forEach(ps::add); o.add("parents", ps); }
        if (hasContent(e)) {
            o.addProperty("size", String.valueOf(e.size));
            o.addProperty("md5Checksum", e.md5);
            // Points at this server's own alt=media URL, not a Drive web download link.
            o.addProperty("webContentLink", rootUrl() + "drive/v3/files/" + e.id + "?alt=media");
        }
        o.addProperty("modifiedTime", TIME.format(Instant.ofEpochMilli(e.modified)));
        o.addProperty("trashed", e.trashed);
        o.addProperty("starred", e.starred);
        o.addProperty("ownedByMe", !e.sharedWithMe);
        if (e.driveId != null) o.addProperty("driveId", e.driveId);
        return o;
    }

    private void save() {
        try {
            Path tmp = dir.resolve("index.json.tmp");
            Files.writeString(tmp, gson.toJson(st));
            Files.move(tmp, dir.resolve("index.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private Path blob(String id) { return blobs.resolve(id); }

    // ---- small utilities ----

    static boolean hasContent(Entry e) { return !e.mimeType.startsWith(APPS); }
    static String norm(String email) { return email.trim().toLowerCase(Locale.ROOT); }
    static String newId() {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        StringBuilder b = new StringBuilder("1");
        Random r = new java.security.SecureRandom();
        for (int i = 0; i < 32; i++) b.append(abc.charAt(r.nextInt(abc.length())));
        return b.toString();
    }
    static String guessType(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }
    static String md5(InputStream in) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) d.update(buf, 0, n);
            return HexFormat.of().formatHex(d.digest());
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    static long time(String rfc3339) {
        try { return OffsetDateTime.parse(rfc3339).toInstant().toEpochMilli(); }
        catch (RuntimeException e) { throw new ApiError(400, "invalid", "Invalid value for modifiedTime: " + rfc3339); }
    }
    static int intParam(String v, int def) {
        if (v == null) return def;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new ApiError(400, "invalid", "Invalid Value"); }
    }
    static int pageSize(Map<String, String> q, int def, int max) {
        int n = intParam(q.get("pageSize"), def);
        if (n < 1 || n > max) throw new ApiError(400, "invalid", "Invalid Value");
        return n;
    }
    static List<String> list(String csv) {
        return csv == null ? List.of() : Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }
    static String str(JsonObject m, String key, String def) {
        return m.has(key) && !m.get(key).isJsonNull() ? m.get(key).getAsString() : def;
    }
    static String firstParent(JsonObject m, String def) {
        return m.has("parents") && m.getAsJsonArray("parents").size() > 0 ? m.getAsJsonArray("parents").get(0).getAsString() : def;
    }
    static JsonObject meta(byte[] body) {
        if (body.length == 0) return new JsonObject();
        try { return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject(); }
        catch (RuntimeException e) { throw new ApiError(400, "parseError", "Parse Error"); }
    }
    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }
    static Resp error(int code, String reason, String message) {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "global");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        err.add("errors", items);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return Resp.json(code, o);
    }

    /** Parser for the files.list q forms the app sends: clauses joined by "and", optionally in parentheses. */
    static final class Query {
        private final List<String> t = new ArrayList<>();   // words, "(", ")", "=", or "'" + unescaped string
        private final String rootId;
        private int pos;

        Query(String q, String rootId) {
            this.rootId = rootId;
            for (int i = 0; i < q.length(); ) {
                char c = q.charAt(i);
                if (Character.isWhitespace(c)) i++;
                else if (c == '(' || c == ')' || c == '=') { t.add(String.valueOf(c)); i++; }
                else if (c == '\'') {
                    StringBuilder b = new StringBuilder("'");
                    for (i++; ; ) {
                        if (i >= q.length()) throw bad();
                        char d = q.charAt(i++);
                        if (d == '\'') break;
                        if (d == '\\') { if (i >= q.length()) throw bad(); d = q.charAt(i++); }
                        b.append(d);
                    }
                    t.add(b.toString());
                } else if (Character.isLetter(c)) {
                    int j = i;
                    while (j < q.length() && Character.isLetter(q.charAt(j))) j++;
                    t.add(q.substring(i, j));
                    i = j;
                } else throw bad();
            }
        }

        Predicate<Entry> parse() {
            Predicate<Entry> p = and();
            if (pos != t.size()) throw bad();
            return p;
        }

        private Predicate<Entry> and() {
            Predicate<Entry> p = term();
            while (pos < t.size() && t.get(pos).equals("and")) { pos++; p = p.and(term()); }
            return p;
        }

        /**
         * Only name, mimeType, trashed, starred and sharedWithMe compared with = and the in
         * parents form are known; operators Drive accepts, such as or, not, contains and !=, end
         * in 400 invalid here.
         */
        private Predicate<Entry> term() {
            String w = next();
            if (w.equals("(")) { Predicate<Entry> p = and(); expect(")"); return p; }
            if (w.startsWith("'")) {
                expect("in"); expect("parents");
                String id = w.equals("'root") ? rootId : w.substring(1);
                return e -> e.parents.contains(id);
            }
            expect("=");
            String v = next();
            return switch (w) {
                case "name" -> { String s = string(v); yield e -> e.name.equalsIgnoreCase(s); }
                case "mimeType" -> { String s = string(v); yield e -> e.mimeType.equals(s); }
                case "trashed" -> { boolean b = bool(v); yield e -> e.trashed == b; }
                case "starred" -> { boolean b = bool(v); yield e -> e.starred == b; }
                case "sharedWithMe" -> { boolean b = bool(v); yield e -> e.sharedWithMe == b; }
                default -> throw bad();
            };
        }

        private String next() { if (pos >= t.size()) throw bad(); return t.get(pos++); }
        private void expect(String s) { if (!next().equals(s)) throw bad(); }
        private String string(String v) { if (!v.startsWith("'")) throw bad(); return v.substring(1); }
        private boolean bool(String v) { if (!v.equals("true") && !v.equals("false")) throw bad(); return v.equals("true"); }
        private static ApiError bad() { return new ApiError(400, "invalid", "Invalid Value"); }
    }

    public static void main(String[] args) throws Exception {
        int port = 8089;
        Path data = Path.of("target/drive-standin"), importDir = null;
        String user = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--data" -> data = Path.of(args[++i]);
                case "--import" -> importDir = Path.of(args[++i]);
                case "--user" -> user = args[++i];
                default -> {
                    System.err.println("usage: DriveStandIn [--port N] [--data DIR] [--import DIR --user EMAIL]");
                    System.exit(2);
                }
            }
        }
        if (importDir != null && user == null) {
            System.err.println("--import needs --user EMAIL");
            System.exit(2);
        }
        DriveStandIn s = new DriveStandIn(data, port).start();
        if (importDir != null) s.importTree(user, importDir);
        System.out.println("Drive stand-in running at " + s.rootUrl() + " (data in " + data.toAbsolutePath() + ")");
        System.out.println("Send Authorization: Bearer standin-token:<email>");
        Thread.currentThread().join();
    }
}
