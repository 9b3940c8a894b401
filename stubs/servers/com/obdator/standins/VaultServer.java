/*
 * Stand-in for the password-vault server that the vault library (com.dranenix, LP/RequestThread)
 * talks to under its server base (URLPrefix2, set from PREF_LP_SVR). It keeps users and their
 * vault (sites with fields, form fills, apps, shares, identities, never-save urls, attachments,
 * icons) and answers in the formats the library reads: login.php with <ok .../> or
 * <error cause/message/iterations/pbkdf2fallback/server .../>, getaccts.php with the chunked
 * vault blob (LPCommon.parse_mobile), geticon.php, getattach.php, poll_server.php, logout.php,
 * and the edit endpoints (show, fields, formfill, addapp, add_never, set_never_autofill,
 * set_autologin, save_gen_pw, change_pw), which change its state. A trial user whose trial has
 * ended is refused ("trialexpired") and gets no vault data. A second region (named
 * REGION_EU) shares the state; users homed there are redirected to it by name.
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VaultServer {
    public static final String REGION_EU = "eu.dranenix.com";
    static final SecureRandom RANDOM = new SecureRandom();
    private static VaultServer instance;

    /** One vault item: its blob tag, its named values, and its sub-items (fields). */
    public static final class Item {
        final String tag;
        final Map<String, String> values = new LinkedHashMap<>();
        final List<Item> children = new ArrayList<>();
        /** A share's key (hex), kept by the server and never sent as it is. */
        String sharekey;

        Item(String tag) {
            this.tag = tag;
        }

        public String get(String name) {
            return values.get(name);
        }
    }

    public static final class User {
        final String username;
        final String password;
        final int iterations;
        final boolean legacykdf;
        final byte[] key;
        final String hash;
        final String pwdeckey = hex(randomBytes(16));
        public final String uid;
        String otp;
        Long trialexp;
        String home;
        int acctsVersion = 1;
        int attachVersion = 1;
        int iconsVersion = 1;
        int nextId = 100;
        final List<Item> items = new ArrayList<>();
        final Map<String, byte[]> attachments = new LinkedHashMap<>();
        final Map<String, byte[]> icons = new LinkedHashMap<>();
        final Set<String> trusted = new HashSet<>();
        final Set<String> doneRids = new HashSet<>();

        User(String username, String password, int iterations, boolean legacykdf, String uid) {
            this.username = username.toLowerCase();
            this.password = password;
            this.iterations = iterations;
            this.legacykdf = legacykdf;
            this.uid = uid;
            this.key = key(this.username, password, iterations, legacykdf);
            this.hash = hex(sha256((hex(key) + password).getBytes(StandardCharsets.UTF_8)));
        }

        /** The text encrypted as this user's client encrypts it (vault key, or a share's). */
        public String enc(String text, String sharekeyhex) {
            return encrypt(sharekeyhex == null ? key : unhex(sharekeyhex), text);
        }
    }

    /** While set, every request is answered 503, as by a server that is briefly unavailable. */
    public volatile boolean down;
    final Map<String, User> users = new HashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    private final HttpServer main;
    private final HttpServer eu;

    private VaultServer() throws IOException {
        main = serve(null);
        eu = serve(REGION_EU);
    }

    /** Starts the server once per JVM, with a demo user for the start command. */
    public static synchronized VaultServer start() {
        if (instance == null) {
            try {
                instance = new VaultServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            User demo = instance.addUser("demo@dranenix.test", "demo-password", 5000);
            instance.addSite(demo, "Example Mail", "Email", "https://mail.example.com/login", "demo", "demo-mail-pw", null);
            instance.addSite(demo, "Example Shop", "Shopping", "https://shop.example.org/", "demo@dranenix.test", "demo-shop-pw", null);
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + main.getAddress().getPort() + "/";
    }

    /** The base of the region the code names REGION_EU. */
    public String euUrl() {
        return "http://127.0.0.1:" + eu.getAddress().getPort() + "/";
    }

    private HttpServer serve(String region) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> handle(ex, region));
        s.start();
        return s;
    }

    // ------------------------------------------------------------------------------------
    // state

    public synchronized User addUser(String username, String password, int iterations) {
        return addUser(username, password, iterations, false);
    }

    public synchronized User addUser(String username, String password, int iterations, boolean legacykdf) {
        User u = new User(username, password, iterations, legacykdf, Integer.toString(users.size() + 1000));
        users.put(u.username, u);
        return u;
    }

    public synchronized void setOtp(User u, String otp) {
        u.otp = otp;
    }

    /** A trial ending at epoch second exp (in the past: already ended). */
    public synchronized void setTrial(User u, long exp) {
        u.trialexp = exp;
    }

    public synchronized void setHome(User u, String region) {
        u.home = region;
    }

    public synchronized Item addShare(User u, String name) {
        Item s = new Item("SHAR");
        String sharekey = hex(randomBytes(32));
        s.values.put("id", Integer.toString(u.nextId++));
        s.values.put("sharekeyaes", u.enc(sharekey, null));
        s.values.put("sharename", encrypt(unhex(sharekey), name));
        s.values.put("readonly", "0");
        s.values.put("give", "1");
        s.sharekey = sharekey;
        u.items.add(s);
        u.acctsVersion++;
        return s;
    }

    /** A site with a username and a password field; share may be null. */
    public synchronized Item addSite(User u, String name, String group, String url, String username, String password, Item share) {
        String sk = share == null ? null : share.sharekey;
        Item a = new Item("ACCT");
        a.values.put("aid", Integer.toString(u.nextId++));
        a.values.put("encname", u.enc(name, sk));
        a.values.put("encgroup", u.enc(group, sk));
        a.values.put("hexurl", hex(url.getBytes(StandardCharsets.UTF_8)));
        a.values.put("username", u.enc(username, sk));
        a.values.put("password", u.enc(password, sk));
        a.values.put("extra", u.enc("", sk));
        if (share != null) {
            a.values.put("sharedfolderid", share.get("id"));
        }
        a.children.add(field("ACFL", "username", "text", u.enc(username, sk)));
        a.children.add(field("ACFL", "password", "password", u.enc(password, sk)));
        u.items.add(a);
        u.acctsVersion++;
        return a;
    }

    /** A basic-auth entry for host with realm. */
    public synchronized Item addBasicAuth(User u, String name, String url, String realm, String username, String password) {
        Item a = addSite(u, name, "", url, username, password, null);
        a.values.put("basic_auth", "1");
        a.values.put("realm", u.enc(realm, null));
        return a;
    }

    public synchronized Item addFormFill(User u, String profilename, Map<String, String> values) {
        Item f = new Item("PROF");
        f.values.put("ffid", Integer.toString(u.nextId++));
        f.values.put("profiletype", "0");
        f.values.put("encprofilename", u.enc(profilename, null));
        for (Map.Entry<String, String> e : values.entrySet()) {
            f.values.put(e.getKey(), u.enc(e.getValue(), null));
        }
        u.items.add(f);
        u.acctsVersion++;
        return f;
    }

    public synchronized Item addApp(User u, String name, String group) {
        Item a = new Item("APPA");
        a.values.put("appaid", Integer.toString(u.nextId++));
        a.values.put("encname", u.enc(name, null));
        a.values.put("encgroup", u.enc(group, null));
        u.items.add(a);
        u.acctsVersion++;
        return a;
    }

    public synchronized Item addIdentity(User u, String name, Item... members) {
        Item i = new Item("IDEN");
        i.values.put("iid", Integer.toString(u.nextId++));
        i.values.put("encname", u.enc(name, null));
        StringBuilder aids = new StringBuilder(",");
        for (Item m : members) {
            aids.append(m.get("aid")).append(',');
        }
        i.values.put("aids", aids.toString());
        u.items.add(i);
        u.acctsVersion++;
        return i;
    }

    public synchronized void addAttachment(User u, Item site, String mimetype, byte[] data) {
        String id = site.get("aid") + "-" + (u.attachments.size() + 1);
        Item at = new Item("ATTA");
        at.values.put("id", id);
        at.values.put("parent", site.get("aid"));
        at.values.put("mimetype", mimetype);
        u.items.add(at);
        u.attachments.put(id, data);
        site.values.put("attachpresent", "1");
        u.attachVersion++;
        u.acctsVersion++;
    }

    public synchronized void addNever(User u, String url) {
        Item n = new Item("NEVR");
        n.values.put("url", url);
        u.items.add(n);
        u.acctsVersion++;
    }

    /** The bytes the server holds for an attachment id. */
    public synchronized byte[] attachment(User u, String id) {
        return u.attachments.get(id);
    }

    public synchronized void addIcon(User u, String domain, byte[] png) {
        u.icons.put(domain, png);
        u.iconsVersion++;
    }

    /** The server's copy of the item with this id (aid, ffid or appaid), or null. */
    public synchronized Item find(User u, String id) {
        for (Item i : u.items) {
            if (id.equals(i.get("aid")) || id.equals(i.get("ffid")) || id.equals(i.get("appaid"))) {
                return i;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------
    // http

    private void handle(HttpExchange ex, String region) throws IOException {
        byte[] reply;
        String type = "text/xml";
        if (down) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> post = parseForm(readAll(ex.getRequestBody()));
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                post.putAll(parseForm(query.getBytes(StandardCharsets.ISO_8859_1)));
            }
            Object r;
            synchronized (this) {
                r = answer(path, post, region);
            }
            if (r instanceof byte[]) {
                reply = (byte[]) r;
                type = "application/octet-stream";
            } else {
                reply = ((String) r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object answer(String path, Map<String, String> post, String region) {
        if (path.equals("login.php")) {
            return login(post, region);
        }
        User u = sessions.get(post.getOrDefault("wxsessid", ""));
        if (u == null) {
            return "<response><error notloggedin=\"1\"/></response>";
        }
        switch (path) {
            case "getaccts.php":
                return blob(u).getBytes(StandardCharsets.ISO_8859_1);
            case "geticon.php":
                return icons(u);
            case "getattach.php":
                return attachments(u);
            case "poll_server.php":
                return "<response><ok accts_version=\"" + u.acctsVersion + "\" attachversion=\"" + u.attachVersion + "\"/></response>";
            case "logout.php":
                sessions.remove(post.get("wxsessid"));
                return "<response><ok/></response>";
            default:
                break;
        }
        if (!post.getOrDefault("token", "").equals(tokens.get(post.get("wxsessid")))) {
            return "<response><error notloggedin=\"1\"/></response>";
        }
        String rid = post.get("rid");
        if (rid != null && !u.doneRids.add(rid)) {
            return "<response><result msg=\"duplicate\"/></response>";
        }
        String r = edit(u, path, post);
        if (r != null) {
            u.acctsVersion++;
        }
        return r;
    }

    private String login(Map<String, String> post, String region) {
        User u = users.get(post.getOrDefault("username", "").toLowerCase());
        if (u == null) {
            return error("cause=\"unknownemail\" message=\"Unknown email address.\"");
        }
        if (u.home != null && !u.home.equals(region)) {
            return error("server=\"" + u.home + "\"");
        }
        if (!Integer.toString(u.iterations).equals(post.get("iterations"))) {
            return error("cause=\"iterationsmismatch\" iterations=\"" + u.iterations + "\"");
        }
        if (!u.hash.equals(post.get("hash"))) {
            return error((u.legacykdf ? "pbkdf2fallback=\"1\" " : "cause=\"unknownpassword\" ") + "message=\"Invalid password.\"");
        }
        if (u.otp != null) {
            String otp = post.getOrDefault("otp", "");
            if (otp.isEmpty()) {
                return error("cause=\"googleauthrequired\" message=\"Enter your authenticator code.\"");
            }
            if (!otp.equals(u.otp)) {
                return error("cause=\"googleauthfailed\" message=\"Wrong authenticator code.\"");
            }
            if ("1".equals(post.get("trust"))) {
                u.trusted.add(post.getOrDefault("trustlabel", ""));
            }
        }
        if (u.trialexp != null && System.currentTimeMillis() / 1000 > u.trialexp) {
            return error("cause=\"trialexpired\" message=\"Your trial has expired.\"");
        }
        String sessid = hex(randomBytes(16));
        String token = hex(randomBytes(16));
        sessions.put(sessid, u);
        tokens.put(sessid, token);
        return "<response><ok uid=\"" + u.uid + "\" sessionid=\"" + sessid + "\" token=\"" + token
                + "\" pwdeckey=\"" + u.pwdeckey + "\" lpusername=\"" + u.username + "\" accts_version=\"" + u.acctsVersion
                + "\" iconsversion=\"" + u.iconsVersion + "\" attachversion=\"" + u.attachVersion + "\"/></response>";
    }

    private static String error(String attrs) {
        return "<response><error " + attrs + "/></response>";
    }

    private String blob(User u) {
        StringBuilder b = new StringBuilder();
        chunk(b, "LPAV", Integer.toString(u.acctsVersion));
        if (u.trialexp != null) {
            long left = u.trialexp - System.currentTimeMillis() / 1000;
            chunk(b, "TRXP", Long.toString(u.trialexp));
            if (left <= 0) {
                return b.toString(); // no vault data once the trial has ended
            }
            chunk(b, "TRDL", Long.toString((left + 86399) / 86400));
        }
        for (Item i : u.items) {
            if (i.tag.equals("NEVR")) {
                chunk(b, "NEVR", i.get("url"));
                continue;
            }
            chunk(b, i.tag, pairs(i.values));
            for (Item c : i.children) {
                chunk(b, c.tag, pairs(c.values));
            }
        }
        chunk(b, "ENDM", "OK");
        return b.toString();
    }

    private String icons(User u) {
        StringBuilder b = new StringBuilder("iconsversion=" + u.iconsVersion + "\n");
        String sep = "";
        for (Map.Entry<String, byte[]> e : u.icons.entrySet()) {
            b.append(sep).append(e.getKey()).append(':').append(Base64.getEncoder().encodeToString(e.getValue()));
            sep = ":";
        }
        return b.toString();
    }

    private byte[] attachments(User u) {
        StringBuilder b = new StringBuilder();
        chunk(b, "ATVR", Integer.toString(u.attachVersion));
        for (Map.Entry<String, byte[]> e : u.attachments.entrySet()) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("id", e.getKey());
            p.put("data", new String(e.getValue(), StandardCharsets.ISO_8859_1));
            chunk(b, "ATTF", pairs(p));
        }
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Applies one edit; null when the endpoint is unknown. */
    private String edit(User u, String path, Map<String, String> post) {
        switch (path) {
            case "show.php":
            case "save_gen_pw.php": {
                String aid = post.getOrDefault("aid", "0");
                if ("1".equals(post.get("delete"))) {
                    u.items.remove(find(u, aid));
                    return "<response><result action=\"delete\"/></response>";
                }
                Item a = aid.equals("0") ? new Item("ACCT") : find(u, aid);
                if (a == null) {
                    return "<response><error msg=\"notfound\"/></response>";
                }
                for (String k : new String[] {"encname", "encgroup", "hexurl", "username", "password", "extra", "realm", "fav",
                        "pwprotect", "never_autofill", "autologin", "basic_auth", "sn", "sharedfolderid"}) {
                    if (post.containsKey(k)) {
                        a.values.put(k, post.get(k));
                    }
                }
                if (aid.equals("0")) {
                    aid = Integer.toString(u.nextId++);
                    a.values.put("aid", aid);
                    u.items.add(a);
                }
                for (Map.Entry<String, String> e : post.entrySet()) {
                    if (e.getKey().startsWith("attachbytes")) {
                        String id = aid + "-" + e.getKey().substring("attachbytes".length());
                        Item at = new Item("ATTA");
                        at.values.put("id", id);
                        at.values.put("parent", aid);
                        at.values.put("mimetype", post.getOrDefault("attachmime" + e.getKey().substring(11), "application/octet-stream"));
                        u.items.add(at);
                        u.attachments.put(id, e.getValue().getBytes(StandardCharsets.ISO_8859_1));
                        a.values.put("attachpresent", "1");
                        u.attachVersion++;
                    }
                }
                if (path.equals("save_gen_pw.php")) {
                    return "<response><ok aid=\"" + aid + "\"/></response>";
                }
                return "<response><result msg=\"" + (post.getOrDefault("aid", "0").equals("0") ? "accountadded\" aid=\"" + aid : "accountupdated")
                        + "\"/></response>";
            }
            case "fields.php": {
                Item a = find(u, post.getOrDefault("aid", ""));
                if (a == null) {
                    return "<response><error msg=\"notfound\"/></response>";
                }
                a.children.clear();
                for (int n = 0; post.containsKey("field" + n + "name"); n++) {
                    Item f = field("ACFL", post.get("field" + n + "name"), post.get("field" + n + "type"), post.get("field" + n + "value"));
                    f.values.put("formname", post.getOrDefault("field" + n + "formname", ""));
                    a.children.add(f);
                }
                return "<response><result/></response>";
            }
            case "formfill.php": {
                String ffid = post.getOrDefault("ffid", "0");
                if ("1".equals(post.get("delete"))) {
                    u.items.remove(find(u, ffid));
                    return "<response><result msg=\"ffdeleted\"/></response>";
                }
                Item f = ffid.equals("0") ? new Item("PROF") : find(u, ffid);
                for (Map.Entry<String, String> e : post.entrySet()) {
                    if (!e.getKey().equals("ffid") && !e.getKey().equals("wxsessid") && !e.getKey().equals("token")
                            && !e.getKey().equals("sentms") && !e.getKey().equals("rid") && !e.getKey().equals("localts")) {
                        f.values.put(e.getKey(), e.getValue());
                    }
                }
                if (ffid.equals("0")) {
                    ffid = Integer.toString(u.nextId++);
                    f.values.put("ffid", ffid);
                    u.items.add(f);
                    return "<response><result msg=\"ffadded\" ffid=\"" + ffid + "\"/></response>";
                }
                return "<response><result msg=\"ffupdated\"/></response>";
            }
            case "addapp.php": {
                String appaid = post.getOrDefault("appaid", "0");
                if ("1".equals(post.get("delete"))) {
                    u.items.remove(find(u, appaid));
                    return "<response><result action=\"delete\"/></response>";
                }
                Item a = appaid.equals("0") ? new Item("APPA") : find(u, appaid);
                for (String k : new String[] {"encname", "encgroup"}) {
                    if (post.containsKey(k)) {
                        a.values.put(k, post.get(k));
                    }
                }
                if (appaid.equals("0")) {
                    appaid = Integer.toString(u.nextId++);
                    a.values.put("appaid", appaid);
                    u.items.add(a);
                    return "<response><result msg=\"accountadded\" aid=\"" + appaid + "\"/></response>";
                }
                return "<response><result msg=\"accountupdated\"/></response>";
            }
            case "add_never.php": {
                Item n = new Item("NEVR");
                n.values.put("url", post.getOrDefault("url", ""));
                u.items.add(n);
                return "<response><result/></response>";
            }
            case "set_never_autofill.php":
            case "set_autologin.php":
            case "change_pw.php": {
                Item a = find(u, post.getOrDefault("aid", ""));
                if (a == null) {
                    return "<response><error msg=\"notfound\"/></response>";
                }
                String k = path.equals("change_pw.php") ? "password" : path.substring(4, path.length() - 4);
                a.values.put(k, post.getOrDefault(k, ""));
                return "<response><result msg=\"accountupdated\"/></response>";
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------------------------
    // formats and crypto (the library's, written independently here)

    static Item field(String tag, String name, String type, String value) {
        Item f = new Item(tag);
        f.values.put("name", name);
        f.values.put("type", type);
        f.values.put("value", value);
        return f;
    }

    static String num(int n) {
        return "" + (char) ((n >> 24) & 0xff) + (char) ((n >> 16) & 0xff) + (char) ((n >> 8) & 0xff) + (char) (n & 0xff);
    }

    static void chunk(StringBuilder b, String tag, String data) {
        b.append(tag).append(num(data.length())).append(data);
    }

    static String pairs(Map<String, String> values) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            b.append(num(e.getKey().length())).append(e.getKey()).append(num(e.getValue().length())).append(e.getValue());
        }
        return b.toString();
    }

    static Map<String, String> parseForm(byte[] body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            // attachment bytes come one byte per char; everything else is UTF-8 text
            m.put(k, URLDecoder.decode(v, k.startsWith("attachbytes") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder r = new StringBuilder();
        for (byte x : b) {
            r.append(String.format("%02x", x & 0xff));
        }
        return r.toString();
    }

    static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static byte[] sha256(byte[] b) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256(user + password) for one iteration, else PBKDF2 (HMAC-SHA1 for legacy accounts). */
    static byte[] key(String user, String password, int iterations, boolean legacy) {
        if (iterations <= 1) {
            return sha256((user + password).getBytes(StandardCharsets.UTF_8));
        }
        try {
            javax.crypto.SecretKeyFactory f = javax.crypto.SecretKeyFactory.getInstance(legacy ? "PBKDF2WithHmacSHA1" : "PBKDF2WithHmacSHA256");
            return f.generateSecret(new javax.crypto.spec.PBEKeySpec(password.toCharArray(), user.getBytes(StandardCharsets.UTF_8), iterations, 256)).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of IV + AES-256-CBC of the UTF-8 text; "" stays "". */
    static String encrypt(byte[] key, String text) {
        if (text.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = randomBytes(16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + ct.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(ct, 0, all, 16, ct.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
