/*
 * Stand-in for the IP lookup host NetworkLookupThread queries (GET /?query=<ip>). It answers from
 * its own table of addresses with the XML IpInfoXmlHandler parses (<results><result> with ip,
 * countrycode, region, isp, org, latitude, longitude); an address it does not hold gets a result
 * with only the ip, as the real service does for unknown addresses. Each query is counted.
 */
package com.obdator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IpLookupServer {
    /** ip -> countrycode, region, isp, org, latitude, longitude */
    static final Map<String, String[]> TABLE = new LinkedHashMap<>();

    static {
        TABLE.put("203.0.113.50", new String[] {"US", "Washington", "Doc ISP", "Example Org", "47.6062", "-122.3321"});
        TABLE.put("198.51.100.7", new String[] {"DE", "Berlin", "Test-Net ISP", "Documentation & Test Net", "52.5200", "13.4050"});
        TABLE.put("2001:db8::1", new String[] {"JP", "Tokyo", "Doc IPv6", "Documentation Net 6", "35.6895", "139.6917"});
    }

    private final HttpServer server;
    /** The addresses asked for, in order. */
    public final List<String> queries = new CopyOnWriteArrayList<>();

    private IpLookupServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::lookup);
        server.start();
    }

    static IpLookupServer start() throws IOException {
        return new IpLookupServer();
    }

    /** host:port, the form PREF_IP_LOOKUP_HOST takes. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void lookup(HttpExchange exchange) throws IOException {
        String q = exchange.getRequestURI().getRawQuery();
        String ip = "";
        if (q != null) {
            for (String part : q.split("&")) {
                if (part.startsWith("query=")) {
                    ip = URLDecoder.decode(part.substring(6), StandardCharsets.UTF_8);
                }
            }
        }
        queries.add(ip);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n<results>\n<result>\n");
        xml.append("<ip>").append(escape(ip)).append("</ip>\n");
        String[] row = TABLE.get(ip.toLowerCase());
        if (row != null) {
            String[] tags = {"countrycode", "region", "isp", "org", "latitude", "longitude"};
            for (int i = 0; i < tags.length; i++) {
                xml.append('<').append(tags[i]).append('>').append(escape(row[i])).append("</").append(tags[i]).append(">\n");
            }
        }
        xml.append("<queries>").append(queries.size()).append("</queries>\n</result>\n</results>\n");
        byte[] body = xml.toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
