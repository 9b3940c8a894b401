/*
 * Reads Linux /proc text files and returns the stats as JSON strings or as a map keyed by uid.
 * Each reader opens a file and matches its lines with one of three ProcLineParser patterns, built
 * once when the class loads, then copies the named groups into a JSONObject. I/O and JSON errors
 * are swallowed, so callers get a partial or empty object instead of an exception. getCpuInfo
 * keeps the previous tick counters in static fields to compute usage between calls. readNetDump
 * reads four protocol tables through getConnections and addConnections, decoding hex addresses
 * with ipFromHex.
 */
package com.obdator.engine.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for pulling stats from the virtual Linux /proc file system.
 */
public final class ProcFs {
    /**
     * Stays false until the first successful parse, so the first call never includes
     * cpuUsagePercent.
     */
    private static boolean cpuInitialized = false;

    /**
     * Tick counters from the previous read, used as the baseline for the next usage percentage.
     * This state is static, so every caller of getCpuInfo moves the same baseline.
     */
    private static long prevUser = 0;
    private static long prevNice = 0;

    private static long prevSystem = 0;
    private static long prevIdle = 0;

    private static long prevIowait = 0;
    private static long prevIrq = 0;

    private static long prevSoftirq = 0;

    /**
     * Each parser keeps the matcher from its most recent find, so its getters return values from
     * the last line it matched.
     */
    private static final ProcLineParser cpuParser = createCpuParser();
    private static final ProcLineParser procParser = createProcParser();
    private static final ProcLineParser netParser = createNetParser();

    /**
     * @return Snapshot of cpu utilization stats represented in JSON. JSON
     *         keys:
     *         <ul>
     *         <li>user
     *         <li>nice
     *         <li>system
     *         <li>idle
     *         <li>iowait
     *         <li>irq
     *         <li>softirq
     *         <li>cpuUsagePercent : overall cpu usage since last call
     *         </ul>
     */
    public static String getCpuInfo() {
        JSONObject json = new JSONObject();
        try {
            File file = new File("/proc/stat");
            if (file.canRead() && file.exists()) {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader, 512);
                // Only the first line is read, which is the aggregate line for all CPUs; per-core
                // lines are never seen.
                String str = br.readLine();
                br.close();

                if ((str != null) && cpuParser.find(str)) {
                    long user = cpuParser.getLong("user", 0);
                    long nice = cpuParser.getLong("nice", 0);
                    long system = cpuParser.getLong("system", 0);
                    long idle = cpuParser.getLong("idle", 0);
                    long iowait = cpuParser.getLong("iowait", 0);
                    long irq = cpuParser.getLong("irq", 0);
                    long softirq = cpuParser.getLong("softirq", 0);

                    json.put("user", user);
                    json.put("nice", nice);
                    json.put("system", system);
                    json.put("idle", idle);
                    json.put("iowait", iowait);
                    json.put("irq", irq);
                    json.put("softirq", softirq);

                    if (cpuInitialized) {
                        // Differences of the summed counters between two calls. Example: a
                        // previous total of 1000 with idle 800, then a total of 1100 with idle
                        // 860, gives total 100, idle difference 60 and usage 100 - 6000/100 = 40.
                        long total = (user + nice + system + idle + iowait + irq + softirq)
                                - (prevUser + prevNice + prevSystem + prevIdle + prevIowait + prevIrq + prevSoftirq);
                        // no ticks elapsed since the last call, so there is nothing to compare
                        if (total != 0) {
                            // Integer division truncates the idle share, so usage rounds up. An
                            // idle difference of 333 out of 1000 gives 100 - 33 = 67 rather than
                            // 66.7.
                            long usagePct = (100 - (((idle - prevIdle) * 100) / total));
                            json.put("cpuUsagePercent", usagePct);
                        }
                    }

                    // The baseline moves after every successful parse, the first one included, so
                    // the next call measures from this point.
                    cpuInitialized = true;
                    prevUser = user;
                    prevNice = nice;
                    prevSystem = system;
                    prevIdle = idle;
                    prevIowait = iowait;
                    prevIrq = irq;
                    prevSoftirq = softirq;
                }
            }
        } catch (IOException ex) {
            ;
        } catch (JSONException ex) {
            ;
        }
        return json.toString();
    }

    /**
     * @param pid
     *            The process id or task id of a process.
     * @return JSON object represented as a string containing for keys:
     *         <ul>
     *         <li>memResidentKb
     *         <li>state
     *         <li>utime
     *         <li>stime
     *         <li>threadCount
     *         </ul>
     *         Returns an empty JSON object in case of an error.
     */
    public static String readProcDump(int pid) {
        JSONObject json = new JSONObject();

        // Any id listed under /proc works here, including a thread id.
        File file = new File("/proc/" + pid + "/stat");
        if (file.canRead() && file.exists()) {
            try {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader, 512);
                String str = br.readLine();
                br.close();

                if (str != null && procParser.find(str)) {
                    String state = procParser.getString("state", "X");
                    long utime = procParser.getLong("utime", -1);
                    long stime = procParser.getLong("stime", -1);
                    // A -1 default applies only to a name that was never registered; all four
                    // names are registered in createProcParser, so a matched line always yields
                    // parsed values.
                    long rssPages = procParser.getLong("rss", -1);

                    // With 4 KB pages, 1000 resident pages become 4000.
                    json.put("memResidentKb", rssPages * 4); // page == 4k
                    json.put("state", stateName(state));
                    json.put("utime", utime);
                    json.put("stime", stime);
                    json.put("threadCount", countThreads(pid));
                }
            } catch (IOException ex) {
                ;
            } catch (JSONException ex) {
                ;
            }
        }

        return json.toString();
    }

    /**
     * @param pid
     *            The process id of a process.
     * @return JSON array of thread id's
     */
    private static JSONArray listTasks(final int pid) {
        JSONArray tids = new JSONArray();

        File file = new File("/proc/" + pid + "/task");
        // listFiles returns null for a missing or unreadable directory, which gives an empty array
        // and a thread count of 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                tids.put(f.getName());
            }
        }

        return tids;
    }

    /**
     * @param pid
     *            The process id of a process.
     * @return returns a count of threads for a pid from within /proc/pid/task
     *         directory.
     */
    private static int countThreads(final int pid) {
        JSONArray array = listTasks(pid);
        return array.length();
    }

    /**
     * @return Snapshot of memory utilization stats represented in JSON. JSON
     *         keys:
     *         <ul>
     *         <li>totalKb
     *         <li>freeKb
     *         <li>cachedKb
     *         <li>buffersKb
     *         </ul>
     */
    public static String getMemInfoJson() {
        JSONObject json = new JSONObject();

        File file = new File("/proc/meminfo");
        if (file.canRead() && file.exists()) {
            try {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader, 512);
                String line = br.readLine();
                // Every line is scanned; a key is missing from the result if its line is absent.
                while (line != null) {
                    if (line.startsWith("MemTotal: ")) {
                        json.put("totalKb", parseKb(line));
                    } else if (line.startsWith("MemFree: ")) {
                        json.put("freeKb", parseKb(line));
                    } else if (line.startsWith("Cached: ")) {
                        json.put("cachedKb", parseKb(line));
                    } else if (line.startsWith("Buffers: ")) {
                        json.put("buffersKb", parseKb(line));
                    }
                    line = br.readLine();
                }
                br.close();
            } catch (IOException ex) {
                ;
            } catch (JSONException ex) {
                ;
            }
        }
        return json.toString();
    }

    /**
     * Concatenates every digit in the line, so "MemTotal: 2048000 kB" gives 2048000. A line with
     * no digits, or a number beyond int range, gives 0.
     */
    private static int parseKb(String line) {
        int value = 0;
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if ("0123456789".indexOf(c) >= 0) {
                    sb.append(c);
                }
            }
            value = Integer.parseInt(sb.toString());
        } catch (Exception ex) {
        }

        return value;
    }

    /**
     * Matches the state letter case-insensitively. Any other letter, including the "X" default
     * used by readProcDump, gives "Unknown".
     */
    private static String stateName(String stateCode) {
        if (stateCode.equalsIgnoreCase("R"))
            return "Running";

        if (stateCode.equalsIgnoreCase("S"))
            return "Sleeping";

        if (stateCode.equalsIgnoreCase("D"))
            return "Disk wait";

        if (stateCode.equalsIgnoreCase("Z"))
            return "Zombie";

        if (stateCode.equalsIgnoreCase("T"))
            return "Stopped";

        if (stateCode.equalsIgnoreCase("W"))
            return "Paging";

        return "Unknown";
    }

    /**
     * Keys are the boxed uid values; each value is a JSONArray of the connection objects owned by
     * that uid. A row without a readable uid is skipped.
     */
    public static synchronized HashMap readNetDump() {
        HashMap connectionMap = new HashMap();

        JSONArray connectionArray = getConnections(-1);
        for (int i = 0; i < connectionArray.length(); i++) {
            try {
                JSONObject conn = connectionArray.getJSONObject(i);
                int uid = conn.getInt("uid");
                JSONArray arr = (JSONArray) connectionMap.get(uid);
                if (arr == null) {
                    arr = new JSONArray();
                }
                arr.put(conn);
                // Putting an existing array back is harmless; the put matters only for a newly
                // created one.
                connectionMap.put(uid, arr);
            } catch (JSONException ex) {
            }
        }

        return connectionMap;
    }

    /**
     * @param pid
     *            Optional process id of a process to fetch connections for
     *            :: pid < 0 == system-wide connections
     * @return JSONArray of tcp/udp connection info for the specified pid
     */
    private static synchronized JSONArray getConnections(int pid) {
        // Rows are appended in the order TCP, TCP6, UDP, UDP6, each table in file order.
        JSONArray conns = new JSONArray();
        addConnections(conns, pid, NetProtocol.TCP);
        addConnections(conns, pid, NetProtocol.TCP6);
        addConnections(conns, pid, NetProtocol.UDP);
        addConnections(conns, pid, NetProtocol.UDP6);
        return conns;
    }

    /**
     * @param conns
     *            Array the parsed connections are appended to.
     * @param pid
     *            Process id, or a negative value for system-wide connections.
     * @param protocol
     *            The protocol table to read.
     */
    private static void addConnections(JSONArray conns, int pid, NetProtocol protocol) {
        boolean ipv6 = false;
        String filename = null;
        String pname = null;
        switch (protocol) {
        case TCP:
            filename = "tcp";
            pname = "TCP";
            break;
        case TCP6:
            filename = "tcp6";
            pname = "TCP6";
            ipv6 = true;
            break;
        case UDP:
            filename = "udp";
            pname = "UDP";
            break;
        case UDP6:
            filename = "udp6";
            pname = "UDP6";
            ipv6 = true;
            break;
        default:
            return;
        }

        File file = null;
        // A negative pid reads the system-wide tables; otherwise the tables as seen from that
        // process.
        if (pid < 0) {
            file = new File("/proc/net/" + filename);
        } else {
            file = new File("/proc/" + pid + "/net/" + filename);
        }

        if (file.canRead() && file.exists()) {
            try {
                FileReader reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader, 512);
                String str = br.readLine();
                while (str != null) {
                    // The header line has no row index such as "0:", so it fails to match and is
                    // skipped.
                    if (netParser.find(str)) {
                        String localAddr = netParser.getString("laddr", "");
                        // Ports are hex in the table: "0050" becomes 80.
                        int localPort = netParser.getHexInt("lport", -1);
                        String remoteAddr = netParser.getString("raddr", "");
                        int remotePort = netParser.getHexInt("rport", -1);
                        // Status is hex as well: "0A" becomes 10, which tcpStateName reports as
                        // LISTEN. UDP rows are mapped through the same table.
                        int statusCode = netParser.getHexInt("status", -1);
                        int uid = netParser.getInt("uid", -1);

                        JSONObject json = buildConnection(pname, localAddr, localPort, remoteAddr, remotePort, statusCode, uid,
                                ipv6);
                        conns.put(json);
                    }

                    str = br.readLine();
                }
                br.close();
            } catch (IOException ex) {
                ;
            }
        }
    }

    private static String tcpStateName(int code) {
        switch (code) {
        case 1:
            return "ESTABLISHED";
        case 2:
            return "SYN_SENT";
        case 3:
            return "SYN_RECV";
        case 4:
            return "FIN_WAIT1";
        case 5:
            return "FIN_WAIT2";
        case 6:
            return "TIME_WAIT";
        case 7:
            return "CLOSE";
        case 8:
            return "CLOSE_WAIT";
        case 9:
            return "LAST_ACK";
        case 10:
            return "LISTEN";
        case 11:
            return "CLOSING";
        }

        return "UNKNOWN";
    }

    /**
     * Returns the input unchanged if it is not valid hex; "7F" becomes "127".
     */
    private static String hexToDecimal(String hex) {
        try {
            hex = "" + Integer.valueOf(hex, 16);
        } catch (NumberFormatException nfe) {
        }
        return hex;
    }

    private static String ipv4FromHex(String hex) {
        hex += "00000000";
        String b1 = hexToDecimal(hex.substring(6, 8));
        String b2 = hexToDecimal(hex.substring(4, 6));
        String b3 = hexToDecimal(hex.substring(2, 4));
        String b4 = hexToDecimal(hex.substring(0, 2));
        return b1 + "." + b2 + "." + b3 + "." + b4;
    }

    /**
     * The input is padded to at least 32 digits so every substring below stays in range. With ipv4
     * set, an input of at most 8 digits is decoded whole, and a longer one from digits 24 to 31.
     */
    private static String ipFromHex(String hex, boolean ipv4) {
        hex += "00000000000000000000000000000000";
        String output = "";
        if (ipv4) {
            output = ipv4FromHex(hex.length() > 40 ? hex.substring(24, 32) : hex.substring(0, 8));
        } else if (hex.startsWith("00000000000000000000000000000000")) {
            output = "";
        } else if (hex.startsWith("00000000000000000000000001000000")) {
            output = "::1";
        } else if (hex.startsWith("000000000000000000000000")) {
            output = "::" + ipv4FromHex(hex.substring(24, 32));
        } else if (hex.substring(0, 24).compareToIgnoreCase("0000000000000000FFFF0000") == 0) {
            output = "FFFF:" + ipv4FromHex(hex.substring(24, 32));
        } else {
            boolean compressed = false;
            for (int i = 0; i < 8; i++) {
                // For i = 0, 1, 2, 3 this gives offsets 4, 0, 12, 8, swapping the two groups
                // inside each 8-digit word. Together with the byte swap below, this reverses the
                // byte order of each 32-bit word.
                int idx = (2 * (i % 2 == 0 ? i + 1 : i - 1)) * 2;
                String word = hex.substring(idx, idx + 4);

                // The first run of zero groups becomes "::"; later zero groups print as "0".
                if (word.equals("0000")) {
                    // :: term
                    if (!compressed) {
                        output += "::";
                        compressed = true;
                    } else if (!output.endsWith("::")) {
                        output += ":0";
                    }
                } else {
                    // No colon is added at the start of the output or straight after a "::".
                    if (output.length() == 0 || output.endsWith(":")) {
                        output += word.substring(2, 4) + word.substring(0, 2);
                    } else {
                        output += ":" + word.substring(2, 4) + word.substring(0, 2);
                    }
                }
            }
        }

        return output;
    }

    private static JSONObject buildConnection(String protocol, String laddr, int lport, String raddr, int rport, int status, int uid,
            boolean ipv6) {
        JSONObject json = new JSONObject();
        try {
            json.put("ipv6flag", ipv6);
            json.put("protocol", protocol);
            json.put("localport", lport);
            json.put("remoteport", rport);
            // Every address is decoded both as IPv4 and as IPv6; the ipv6flag field tells the
            // reader which pair applies.
            json.put("localip", ipFromHex(laddr, true));
            json.put("localipv6", ipFromHex(laddr, false));
            json.put("remoteip", ipFromHex(raddr, true));
            json.put("remoteipv6", ipFromHex(raddr, false));
            json.put("status", tcpStateName(status));
            json.put("uid", uid);
        } catch (JSONException ex) {
            ;
        }

        return json;
    }

    private static ProcLineParser createNetParser() {
        ProcLineParser parser = new ProcLineParser();
        // drop field
        parser.addField("ignore_order", "\\s+", "\\d+:");
        parser.addField("laddr", "\\s+", "[a-fA-F0-9]+");
        parser.addField("lport", ":", "[a-fA-F0-9]+");
        parser.addField("raddr", "\\s+", "[a-fA-F0-9]+");
        parser.addField("rport", ":", "[a-fA-F0-9]+");
        parser.addField("status", "\\s+", "[a-fA-F0-9]+");
        // Skips the queue pair, the timer pair and the retransmit count so that the next numeric
        // field is the uid.
        parser.addField("ignore_other", "\\s+", "[\\w:]+\\s+[\\w:]+\\s+\\w+");
        parser.addNumericField("uid");
        return parser.compile();
    }

    private static ProcLineParser createCpuParser() {
        ProcLineParser parser = new ProcLineParser("cpu\\s+"); /* e.g. "cpu 5755 291 11356" */
        parser.addNumericField("user");
        parser.addNumericField("nice");
        parser.addNumericField("system");
        parser.addNumericField("idle");
        parser.addNumericField("iowait");
        parser.addNumericField("irq");
        parser.addNumericField("softirq");

        return parser.compile();
    }

    /**
     * Fields follow /proc/<pid>/stat in order up to rss. The pattern is compiled
     * case-insensitively, so the [A-Z] state field also accepts lowercase letters.
     */
    private static ProcLineParser createProcParser() {
        ProcLineParser parser = new ProcLineParser();

        parser.addNumericField("pid");
        // The greedy match runs to the last closing parenthesis, so a command name that contains
        // parentheses still parses.
        parser.addField("comm", "\\(.*\\)");
        parser.addField("state", "[A-Z]");

        parser.addNumericField("ppid");
        parser.addNumericField("pgrp");
        parser.addNumericField("session");
        parser.addNumericField("tty_nr");
        parser.addNumericField("tpgid");
        parser.addNumericField("flags");
        parser.addNumericField("minflt");
        parser.addNumericField("cminflt");
        parser.addNumericField("majflt");
        parser.addNumericField("cmajflt");
        parser.addNumericField("utime");
        parser.addNumericField("stime");
        parser.addNumericField("cutime");
        parser.addNumericField("cstime");
        parser.addNumericField("priority");
        parser.addNumericField("nice");
        parser.addNumericField("zero");
        parser.addNumericField("itrealvalue");
        parser.addNumericField("starttime");
        parser.addNumericField("vsize");
        parser.addNumericField("rss");

        return parser.compile();
    }
}
