/*
 * Stand-in for the online storage of the sync part (com.obdator.security.sync): the two-step
 * sign-in service (SkyAuthClient.authenticate, POST /authenticate) and the OData-style storage API
 * under /v1/OnlineStorage (StorageApiClient, SyncDeviceManager). HTTPS on 127.0.0.1 with a key pair
 * and a self-signed certificate made when it starts; start() makes HttpsURLConnection's default
 * socket factory trust that certificate, which is what the sync clients trust.
 *
 * Everything comes from its own memory: the accounts it holds (addAccount; start() adds
 * demo@sync.test with password demo-password for the start command), the devices linked to
 * them, their storage containers (each with a root folder named "__root") and items (folders and
 * files with their bytes and MD5 hash), and per container a generation counter bumped by every
 * change, with the change feed of /Sync/DownloadChanges built from its log. Children are listed in
 * pages of PAGE_SIZE with an "__next" link (http, as the service behind its TLS front end gives
 * it). Storage calls must carry the device credentials a registration handed out, else 401.
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.obdator.engine.common.HashUtil;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SyncCloudServer {
    public static final int PAGE_SIZE = 20;
    private static final String BASE = "/v1/OnlineStorage";
    private static final Pattern ITEM = Pattern.compile("^/Items\\(ContainerID=guid'([^']*)',ID=guid'([^']*)'\\)(/Children)?$");
    private static final Pattern GUID = Pattern.compile("\\(guid'([^']*)'\\)$");

    public static final class Item {
        public String id, containerId, parentId, name, type, hash = "";
        public byte[] data = new byte[0];
        public long generation, modified;
    }

    public static final class Container {
        public String id, rootId, name, type;
        public long generation;
        /** Change log: {generation, parent id} of each change. */
        final List<Object[]> changes = new ArrayList<>();
    }

    static final class Device {
        String serverId, deviceId, secret, displayName;
    }

    static final class Account {
        String email, password;
        final Map<String, Device> devices = new LinkedHashMap<>();
        final Map<String, Container> containers = new LinkedHashMap<>();
        final Map<String, Item> items = new HashMap<>();
    }

    private final HttpsServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    /** Sign-in tokens by their "ts", and sign-in cookies by their value. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Account> cookies = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** "METHOD path status" of every request, in order. */
    final List<String> requests = new ArrayList<>();

    private SyncCloudServer() throws Exception {
        SSLContext ssl = makeSslContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SyncCloudServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static SyncCloudServer start() {
        try {
            SyncCloudServer server = new SyncCloudServer();
            // A demo account for the start command (demo@sync.test / demo-password); the password is
            // held as the app sends it (LicenseManager.computePassId of e-mail and password).
            server.addAccount("demo@sync.test", HashUtil.hashTwice("demo@sync.test", "demo-password"));
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of the sign-in URL setting (PREF_SYNC_SIGNIN_URL). */
    public String signInUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/authenticate?v=2.0&t=a";
    }

    /** The value of the storage host setting (PREF_SYNC_STORAGE_HOST). */
    public String storageHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Adds an account that signs in with this e-mail and password (the password as the client
     * sends it); it starts with one storage container.
     */
    public synchronized void addAccount(String email, String password) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        accounts.put(email.toLowerCase(), a);
        newContainer(a, "Online Files", "AnywhereContainer");
    }

    /** Unlinks every device of the account, as the account's web page does. */
    public synchronized void unlinkDevices(String email) {
        accounts.get(email.toLowerCase()).devices.clear();
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The container of the account with this name, or null. */
    public synchronized Container container(String email, String name) {
        for (Container c : accounts.get(email.toLowerCase()).containers.values()) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The item of the account with this name under the parent, or null. */
    public synchronized Item child(String email, String parentId, String name) {
        for (Item i : accounts.get(email.toLowerCase()).items.values()) {
            if (i.parentId.equals(parentId) && i.name.equals(name)) {
                return i;
            }
        }
        return null;
    }

    /** The first item of the account with this name, anywhere, or null. */
    public synchronized Item find(String email, String name) {
        for (Item i : accounts.get(email.toLowerCase()).items.values()) {
            if (i.name.equals(name)) {
                return i;
            }
        }
        return null;
    }

    /** Adds a file with these bytes under the parent, as another device's upload would. */
    public synchronized Item addFile(String email, String parentId, String name, byte[] data, long modified) throws Exception {
        Account a = accounts.get(email.toLowerCase());
        Item parent = a.items.get(parentId);
        Item item = newItem(a, a.containers.get(parent.containerId), parentId, name, "File");
        item.data = data;
        item.hash = md5Hex(data);
        item.modified = modified;
        return item;
    }

    // --- certificate ---------------------------------------------------------------------------

    private static SSLContext makeSslContext() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=127.0.0.1");
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 3600000L)));
        tbs.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        tbs.setSignature(sigAlg);
        ExtensionsGenerator ext = new ExtensionsGenerator();
        ext.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "127.0.0.1")}));
        tbs.setExtensions(ext.generate());
        TBSCertificate tbsCert = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbsCert.getEncoded("DER"));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbsCert);
        v.add(sigAlg);
        v.add(new DERBitString(signer.sign()));
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded("DER")));

        char[] pw = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), pw, new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        // The client side: this certificate is what the run trusts.
        KeyStore trust = KeyStore.getInstance("PKCS12", "SUN");
        trust.load(null, null);
        trust.setCertificateEntry("sync-standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        return serverContext;
    }

    // --- dispatch ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            synchronized (this) {
                try {
                    if (path.equals("/authenticate")) {
                        signIn(ex, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    } else if (path.startsWith(BASE + "/")) {
                        storage(ex, method, path.substring(BASE.length()), query == null ? "" : query, body);
                    } else {
                        send(ex, 404, null);
                    }
                } catch (Exception e) {
                    if (ex.getResponseCode() < 0) {
                        send(ex, 500, null);
                    }
                }
                requests.add(method + " " + path + " " + ex.getResponseCode());
            }
        } finally {
            ex.close();
        }
    }

    private void signIn(HttpExchange ex, JSONObject req) throws Exception {
        if ("preauth".equals(req.optString("trans"))) {
            String ts = Long.toString(System.nanoTime());
            String token = UUID.randomUUID().toString();
            tokens.put(ts, token);
            send(ex, 200, new JSONObject().put("ts", ts).put("token", token));
            return;
        }
        Account a = accounts.get(req.optString("email").toLowerCase());
        String token = tokens.remove(req.optString("ts"));
        if (a == null || token == null || !req.optString("passh").equals(sha256Base64(token + a.password))) {
            send(ex, 200, new JSONObject().put("success", "false").put("msg", "Invalid e-mail address or password"));
            return;
        }
        String cookie = UUID.randomUUID().toString();
        cookies.put(cookie, a);
        JSONObject service = new JSONObject().put("success", "true").put("cookie", cookie).put("regionid", "1");
        send(ex, 200, new JSONObject().put("success", "true").put("services", new JSONArray().put(service)));
    }

    private void storage(HttpExchange ex, String method, String path, String query, byte[] body) throws Exception {
        String auth = decodeAuth(ex.getRequestHeaders().getFirst("Authorization"));
        if (method.equals("POST") && path.equals("/Account/RegisterUserLinkedDevice")) {
            Account a = auth.startsWith("4:") ? cookies.get(auth.substring(2)) : null;
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (a == null || !a.email.equalsIgnoreCase(req.optString("UserName"))) {
                send(ex, 401, null);
                return;
            }
            JSONObject linked = req.getJSONObject("LinkedDevice");
            Device d = new Device();
            d.serverId = UUID.randomUUID().toString();
            d.deviceId = linked.getString("DeviceID");
            d.displayName = linked.optString("DisplayName");
            d.secret = new BigInteger(130, random).toString(32);
            a.devices.put(d.deviceId, d);
            send(ex, 200, new JSONObject().put("DeviceSecret", d.secret).put("LinkedDevice", new JSONObject().put("ID", d.serverId)));
            return;
        }
        // "2:user:device:secret"
        String[] parts = auth.split(":", 4);
        Account a = parts.length == 4 && parts[0].equals("2") ? accounts.get(parts[1].toLowerCase()) : null;
        Device device = a == null ? null : a.devices.get(parts[2]);
        if (device == null || !device.secret.equals(parts[3])) {
            send(ex, 401, null);
            return;
        }
        Matcher m = ITEM.matcher(path);
        if (path.startsWith("/LinkedDevices(") && method.equals("DELETE")) {
            Matcher g = GUID.matcher(path);
            boolean found = g.find() && a.devices.values().removeIf(d -> d.serverId.equals(g.group(1)) || d.deviceId.equals(g.group(1)));
            send(ex, found ? 204 : 404, null);
        } else if (path.equals("/StorageContainers") && method.equals("GET")) {
            JSONArray results = new JSONArray();
            for (Container c : a.containers.values()) {
                results.put(containerJson(c));
            }
            send(ex, 200, wrap(results, null));
        } else if (path.equals("/StorageContainers") && method.equals("POST")) {
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            Container c = newContainer(a, req.getString("Name"), req.getString("Type"));
            send(ex, 201, new JSONObject().put("d", containerJson(c)));
        } else if (path.startsWith("/StorageContainers(") && method.equals("PUT")) {
            Matcher g = GUID.matcher(path);
            Container c = g.find() ? a.containers.get(g.group(1)) : null;
            if (c == null) {
                send(ex, 404, null);
                return;
            }
            c.name = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("Name");
            send(ex, 204, null);
        } else if (m.matches()) {
            Item item = a.items.get(m.group(2));
            if (item == null || !item.containerId.equals(m.group(1))) {
                send(ex, 404, null);
            } else if (m.group(3) != null && method.equals("GET")) {
                listChildren(ex, a, item, path, query);
            } else if (m.group(3) != null && method.equals("POST")) {
                JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
                Item child = newItem(a, a.containers.get(item.containerId), item.id, req.getString("Name"), req.getString("Type"));
                send(ex, 201, new JSONObject().put("d", itemJson(child)));
            } else if (method.equals("GET")) {
                send(ex, 200, new JSONObject().put("d", itemJson(item)));
            } else if (method.equals("DELETE")) {
                delete(a, item);
                change(a.containers.get(item.containerId), item.parentId);
                send(ex, 204, null);
            } else {
                send(ex, 405, null);
            }
        } else if (path.equals("/FileStream") || path.equals("/ThumbnailStream")) {
            Item item = a.items.get(param(query, "ItemID"));
            if (item == null || !item.containerId.equals(param(query, "ContainerID")) || !"File".equals(item.type)) {
                send(ex, 404, null);
            } else if (method.equals("PUT")) {
                String tag = ex.getRequestHeaders().getFirst("If-None-Match");
                if (tag != null && tag.equalsIgnoreCase("\"" + item.data.length + ";" + item.hash + "\"")) {
                    send(ex, 412, null);
                    return;
                }
                item.data = body;
                item.hash = md5Hex(body);
                item.modified = System.currentTimeMillis();
                change(a.containers.get(item.containerId), item.parentId);
                item.generation = a.containers.get(item.containerId).generation;
                send(ex, 200, null);
            } else if (path.equals("/FileStream")) {
                sendBytes(ex, "application/octet-stream", item.data);
            } else {
                thumbnail(ex, item, query);
            }
        } else if (path.equals("/ItemHierarchy") && method.equals("GET")) {
            Item item = a.items.get(param(query, "itemId"));
            JSONArray results = new JSONArray();
            for (Item i = item; i != null; i = a.items.get(i.parentId)) {
                results.put(new JSONObject().put("ID", i.id).put("ParentID", i.parentId).put("Name", i.name));
            }
            send(ex, item == null ? 404 : 200, wrap(results, null));
        } else if (path.equals("/Sync/DownloadChanges") && method.equals("POST")) {
            JSONObject sync = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONObject("__sync");
            Container c = a.containers.get(sync.getString("storageContainerId"));
            if (c == null) {
                send(ex, 404, null);
                return;
            }
            long since = sync.getLong("generation");
            JSONArray results = new JSONArray();
            for (Object[] change : c.changes) {
                if ((Long) change[0] > since) {
                    results.put(new JSONObject().put("ParentID", change[1]));
                }
            }
            JSONObject state = new JSONObject().put("generation", c.generation)
                    .put("moreChangesAvailable", false).put("folderGeneration", c.generation);
            send(ex, 200, new JSONObject().put("__sync", state).put("results", results));
        } else if (path.equals("/Account/Details") && method.equals("GET")) {
            long bytes = 0;
            for (Item i : a.items.values()) {
                bytes += i.data.length;
            }
            send(ex, 200, new JSONObject().put("d", new JSONObject().put("UserName", a.email)
                    .put("MegabytesUsed", Long.toString(bytes / (1024 * 1024))).put("LinkedDevices", a.devices.size())));
        } else {
            send(ex, 404, null);
        }
    }

    // --- state ---------------------------------------------------------------------------------

    private Container newContainer(Account a, String name, String type) {
        Container c = new Container();
        c.id = UUID.randomUUID().toString();
        c.name = name;
        c.type = type;
        a.containers.put(c.id, c);
        Item root = newItem(a, c, "", "__root", "Container");
        c.rootId = root.id;
        return c;
    }

    private Item newItem(Account a, Container c, String parentId, String name, String type) {
        Item i = new Item();
        i.id = UUID.randomUUID().toString();
        i.containerId = c.id;
        i.parentId = parentId;
        i.name = name;
        i.type = "Container".equals(type) ? "Container" : "File";
        i.modified = System.currentTimeMillis();
        a.items.put(i.id, i);
        change(c, parentId);
        i.generation = c.generation;
        return i;
    }

    private void delete(Account a, Item item) {
        for (Item child : new ArrayList<>(a.items.values())) {
            if (child.parentId.equals(item.id)) {
                delete(a, child);
            }
        }
        a.items.remove(item.id);
    }

    private static void change(Container c, String parentId) {
        c.generation++;
        c.changes.add(new Object[] {c.generation, parentId});
    }

    private void listChildren(HttpExchange ex, Account a, Item folder, String path, String query) throws Exception {
        List<Item> children = new ArrayList<>();
        for (Item i : a.items.values()) {
            if (i.parentId.equals(folder.id)) {
                children.add(i);
            }
        }
        children.sort((x, y) -> x.name.compareToIgnoreCase(y.name));
        String skip = param(query, "$skiptoken");
        int from = skip == null ? 0 : Integer.parseInt(skip);
        JSONArray results = new JSONArray();
        for (int i = from; i < Math.min(children.size(), from + PAGE_SIZE); i++) {
            results.put(itemJson(children.get(i)));
        }
        String next = null;
        if (from + PAGE_SIZE < children.size()) {
            next = "http://" + storageHost() + BASE + path + "?$select=ID,ParentID,Name,Type,Size,Hash,Generation,LastModifiedUtc"
                    + "&$skiptoken=" + (from + PAGE_SIZE);
        }
        send(ex, 200, wrap(results, next));
    }

    private void thumbnail(HttpExchange ex, Item item, String query) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(item.data));
        if (image == null) {
            send(ex, 404, null);
            return;
        }
        int w = param(query, "thumbWidth") == null ? image.getWidth() : Integer.parseInt(param(query, "thumbWidth"));
        int h = param(query, "thumbHeight") == null ? image.getHeight() : Integer.parseInt(param(query, "thumbHeight"));
        double scale = Math.min(1.0, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
        int tw = Math.max(1, (int) (image.getWidth() * scale));
        int th = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        sendBytes(ex, "image/png", out.toByteArray());
    }

    // --- formats -------------------------------------------------------------------------------

    private static JSONObject containerJson(Container c) throws Exception {
        return new JSONObject().put("ID", c.id).put("RootID", c.rootId).put("Name", c.name).put("Type", c.type)
                .put("MegabytesUsed", "0").put("Attributes", new JSONObject().put("results", new JSONArray()));
    }

    private static JSONObject itemJson(Item i) throws Exception {
        return new JSONObject().put("ID", i.id).put("ParentID", i.parentId).put("Name", i.name).put("Type", i.type)
                .put("Size", Integer.toString(i.data.length)).put("Hash", i.hash)
                .put("Generation", Long.toString(i.generation)).put("LastModifiedUtc", "/Date(" + i.modified + ")/");
    }

    private static JSONObject wrap(JSONArray results, String next) throws Exception {
        JSONObject d = new JSONObject().put("results", results);
        if (next != null) {
            d.put("__next", next);
        }
        return new JSONObject().put("d", d);
    }

    /** A query value, with guid'...' unwrapped; null when absent. */
    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase(name)) {
                String value = pair.substring(eq + 1);
                return value.startsWith("guid'") ? value.substring(5, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static String decodeAuth(String header) {
        if (header == null || !header.startsWith("WRAuth ")) {
            return "";
        }
        return new String(Base64.getDecoder().decode(header.substring(7).trim()), StandardCharsets.UTF_16LE);
    }

    static String sha256Base64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
