/*
 * Stand-in for the definitions server (engine local.DefinitionManager: GET <url>.md5 for
 * {"fileVersion":...}, then GET <url> for the definitions file). It serves a definitions file
 * newer than the bundled one (assets/prefs, version 100), made the same way: a zip of one JSON
 * array per definition type, XORed with the SHA-256 key stream that local.DefinitionDecryptor
 * undoes. Its definitions are the bundled ones plus one new package-name definition.
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class DefinitionsServer {
    static final int VERSION = 101;
    private static final String PATH = "/androiddefs_Endpoint.wdf2";

    private final HttpServer server;
    private final byte[] definitions;

    private DefinitionsServer() throws Exception {
        definitions = scramble(zip());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    static DefinitionsServer start() throws IOException {
        try {
            return new DefinitionsServer();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The value for the engine's PREF_DEFINITIONS_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private static String def(int id, int cat, String spy, String key, String value) {
        return "{\"id\":\"" + id + "\",\"cat_id\":\"" + cat + "\",\"spy\":\"" + spy + "\",\"" + key + "\":\"" + value + "\"}";
    }

    private static byte[] zip() throws IOException {
        String[][] files = {
            {"package_name", "[" + def(2001, 1, "Android.Trojan.LocalSample", "package_name", "com.example.localbad") + ","
                    + def(2101, 1, "Android.Trojan.NewSample", "package_name", "com.example.newthreat") + "]"},
            {"checksum", "[" + def(2002, 7, "Android.Spy.ChecksumSample", "checksum", "abfe51ee3b2766f3ee5ae07670b3b995") + "]"},
            {"package_regex", "[" + def(2003, 2, "Android.Adware.RegexSample", "package_regex", "com\\\\.example\\\\.adware\\\\..*") + "]"},
            {"filename", "[" + def(2004, 1, "Android.Trojan.FileNameSample", "filename", "installer-crack.apk") + "]"},
            {"cert_checksum", "[" + def(2005, 6, "Android.Worm.CertSample", "cert_checksum", "80224158aef4de1726b8f37af569d3b4") + "]"},
            {"manifest", "[" + def(2006, 4, "Android.PUA.ManifestSample", "manifest", "com.example.premium.SMS_SENDER") + "]"},
        };
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] file : files) {
                zip.putNextEntry(new ZipEntry(file[0] + ".json"));
                zip.write(file[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The definitions file encoding: XOR with SHA-256(key, block number) blocks. */
    static byte[] scramble(byte[] data) throws Exception {
        byte[] key = "DEFINITIONS_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] out = data.clone();
        byte[] block = null;
        for (int i = 0; i < out.length; i++) {
            if (i % 32 == 0) {
                sha.reset();
                sha.update(key);
                long n = i / 32;
                for (int b = 7; b >= 0; b--) {
                    sha.update((byte) (n >>> (8 * b)));
                }
                block = sha.digest();
            }
            out[i] ^= block[i % 32];
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] reply;
        int status = 200;
        if (path.equals(PATH + ".md5")) {
            reply = ("{\"fileVersion\":\"" + VERSION + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals(PATH)) {
            reply = definitions;
        } else {
            status = 404;
            reply = new byte[0];
        }
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }
}
