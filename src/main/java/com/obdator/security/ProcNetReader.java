/*
 * Reads the kernel's socket tables (tcp, tcp6, udp, udp6 under /proc), either for the whole system
 * or for one process. It parses each row with a RegexFieldParser, turns the hex addresses into
 * text, and keeps the results as ConnectionEntry objects in one static list. readConnections
 * clears and refills that list and getConnections hands out a copy. Both are synchronized on the
 * class, which also keeps netPattern, whose parser holds the last line's match, from being used by
 * two reads at once.
 */
package com.obdator.security;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public class ProcNetReader 
{
    private static boolean loaded = false;
    
    // ====================================================== variables
    
    private static long cpuUser;
    private static long cpuNice;
    private static long cpuSystem;
    private static long cpuIdle;
    private static long cpuIowait;
    private static long cpuIrq;
    private static long cpuSoftirq;
    /**
     * Filled only by addConnection during readConnections and read only through getConnections,
     * both under the class lock; it holds ConnectionEntry objects.
     */
    private static LinkedList connections = new LinkedList();

    // ====================================================== patterns
    
    final private static RegexFieldParser cpuPattern = buildCpuPattern();
    /**
     * These patterns are built once when the class initializes. Each RegexFieldParser stores the
     * matcher of its last line, so one instance must not parse two lines at the same time.
     */
    final private static RegexFieldParser statPattern = buildStatPattern();
    final private static RegexFieldParser netPattern = buildNetPattern();
    
    // ====================================================== public methods
    
    public synchronized static void readConnections(StringBuilder log, int pid)
    {
        // Clearing first means the list reflects only this read; a missing or unreadable table
        // adds no entries.
        connections.clear();
        
        readProtocolFile(log, pid, NetProtocol.TCP);                // "/proc/net/tcp"
        readProtocolFile(log, pid, NetProtocol.TCP6);               // "/proc/net/tcp6"
        readProtocolFile(log, pid, NetProtocol.UDP);                // "/proc/net/udp"
        readProtocolFile(log, pid, NetProtocol.UDP6);               // "/proc/net/udp6
    }
    
    public synchronized static void readConnections(int pid)
    {
        readConnections(null, pid);
    }
    
    private static void readProtocolFile(StringBuilder log, int pid, NetProtocol protoType)
    {
        boolean isV6;
        String protoName;   // name to use in LinkedList item
        String fileName;    // name of file to open ("/proc/pid/net/<fileName>")
        
        switch (protoType)
        {
            case TCP: 
                protoName = "TCP";
                fileName = "tcp";
                isV6 = false;
                break;
            case TCP6: 
                protoName = "TCP6";
                fileName = "tcp6";
                isV6 = true;
                break;
            case UDP: 
                protoName = "UDP";
                fileName = "udp";
                isV6 = false;
                break;
            case UDP6: 
                protoName = "UDP6";
                fileName = "udp6";
                isV6 = true;
                break;
            default:
                return;
        }
        
        File f;
                
        // A negative pid selects the system-wide tables; any other pid reads the per-process view
        // under /proc/<pid>/net.
        if (pid < 0)
        {
            f = new File("/proc/net/" + fileName);
        }
        else
        {
            f = new File("/proc/" + pid + "/net/" + fileName);
        }
        
        try
        {
            // If this check fails, control falls through to the failure note below; an IOException
            // while reading also ends up there.
            if (f.canRead() && f.exists())
            {
                FileReader fr = new FileReader(f);
                BufferedReader br = new BufferedReader(fr, 512);
                
                String line = br.readLine();  // 1st line is the header; it does not match the pattern
                
                if (log != null)
                {
                    log.append("  ").append(protoName).append("\n");
                }
                
                while (line != null)
                {
                    if (netPattern.matches(line))
                    {
                        // Worked example with the sample line in buildNetPattern: lport "0277"
                        // gives 631, status "0A" gives 10, which stateName reports as LISTEN, and
                        // uid is 1000 after the skipped columns.
                        String lAddr = netPattern.getString("laddr", "");
                        int lPort = netPattern.getHexInt("lport", -1);
                        String rAddr = netPattern.getString("raddr", "");
                        int rPort = netPattern.getHexInt("rport", -1);
                        int status = netPattern.getHexInt("status", -1);
                        int uid = netPattern.getInt("uid", -1);
                        
                        // addresses are hex strings; ports and status are hex numbers
                        addConnection(protoName, lAddr, lPort, rAddr,
                                        rPort, status, uid, isV6);
                        
                        if (log != null)
                        {
                            log.append("  ").append("Local Addr: ").append(lAddr).append("\n");
                            log.append("  ").append("Local Port: ").append(lPort).append("\n");
                            log.append("  ").append("Remote Addr: ").append(rAddr).append("\n");
                            log.append("  ").append("Remote Port: ").append(rPort).append("\n");
                            log.append("  ").append("Uid: ").append(uid).append("\n");
                            log.append("  ").append("State: ").append(status).append("\n");
                        }
                    }
                    
                    line = br.readLine();
                }
                
                br.close();
                // Returning here skips the failure note, so that note appears only when the file
                // was not read to the end.
                return;
            }
        }
        catch (IOException e)
        {
            // do nothing
        }

        if (log != null)
        {
            log.append("  ").append("Could not get net TCP info for: ").append(pid).append("\n");
        }
    }
    
    /**
     * Values 1 to 11 map to TCP state names; any other value, including the -1 default of
     * getHexInt, gives "UNKNOWN". The long is cast to int first, so only its low 32 bits count.
     */
    public static String stateName(long val)
    {
        String state;
        
        switch ((int)val)
        {
            case 1 : state = "ESTABLISHED"; break;
            case 2 : state = "SYN_SENT"; break;
            case 3 : state = "SYN_RECV"; break;
            case 4 : state = "FIN_WAIT1"; break;
            case 5 : state = "FIN_WAIT2"; break;
            case 6 : state = "TIME_WAIT"; break;
            case 7 : state = "CLOSE"; break;
            case 8 : state = "CLOSE_WAIT"; break;
            case 9 : state = "LAST_ACK"; break;
            case 10 : state = "LISTEN"; break;
            case 11 : state = "CLOSING"; break;
            default : state = "UNKNOWN"; break;
        }
        
        return state;
    }
    
    //  Convert hex value to an IPv4 address string
    private static String hexToIpv4(String hex)
    {
        String result;
        hex += "00000000"; 
      
        result =  hexToDecimal(hex.substring(6, 8)) + "." +  
                  hexToDecimal(hex.substring(4, 6)) + "." + 
                  hexToDecimal(hex.substring(2, 4)) + "." + 
                  hexToDecimal(hex.substring(0, 2));
        
        return result;
    }
    
    //  Convert hex value to an IPv4 or IPv6 address string
    private static String hexToIp(String hex, boolean isIpv4)
    {
        String result;
        
        // Padding to at least 32 digits keeps every substring below in range, even for the 8-digit
        // addresses of the IPv4 tables.
        hex += "00000000000000000000000000000000";
         
        if (isIpv4)
        {
            // Digits 24 to 31: the last 32-bit word of a 32-digit (v6-table) address.
            result = hexToIpv4(hex.substring(24, 32));
        }
        else
        {
              // Check for default address (0000:0000:0000:0000:0000:0000:0000:0000)
              if (hex.startsWith("00000000000000000000000000000000"))
              {
                  result = "";
              }
              // Check for localhost (0000:0000:0000:0000:0000:0000:0000:0001)
              else if (hex.startsWith("00000000000000000000000001000000"))
              {
                  // These literals follow the kernel's word layout: the last word "01000000" has
                  // its bytes reversed and stands for the value 1 in ::1.
                  result = "::1";
              }
              // Check for compat address (0000:0000:0000:0000:0000:0000:XXYY:ZZWW)
              else if (hex.startsWith("000000000000000000000000"))
              {
                  result = "::" + hexToIpv4(hex.substring(24, 32));
              }
              // Check for the 2nd compat address (0000:0000:0000:0000:FFFF:0000:XXYY:ZZWW)
              else if (hex.substring(0,24).compareToIgnoreCase("0000000000000000FFFF0000") == 0)
              {
                  // In the same way, "FFFF0000" in the third word stands for the ffff marker of an
                  // IPv4-mapped address, and the last word is then printed as dotted IPv4.
                  result = "::FFFF:" + hexToIpv4(hex.substring(24, 32));
              }
              else
              {
                  result = "";
                  // The first pass finds the longest run of consecutive all-zero groups. On a tie
                  // the earlier run wins, because only a strictly longer run replaces it. With no
                  // zero group, runLen stays 0 and runStart stays -1, so nothing collapses.
                  int runStart = -1, runLen = 0;
                  for (int i = 0, len = 0; i < 8; i++)
                  {
                      // Groups are taken at digit offsets 4, 0, 12, 8 and so on, which swaps the
                      // two halves of each 32-bit word. Printing then swaps the two bytes inside
                      // each group, so a word "44332211" prints as "1122:3344".
                      int index = i % 2 == 0 ? (i+1) * 4 : (i-1) * 4;
                      len = hex.substring(index, index + 4).equals("0000") ? len + 1 : 0;
                      if (len > runLen)
                      {
                          runLen = len;
                          runStart = i - len + 1;
                      }
                  }
                  for (int i = 0; i < 8; i++)
                  {
                      int index = i % 2 == 0 ? (i+1) * 4 : (i-1) * 4;
                      String part = hex.substring(index, index + 4);
                      
                      // The longest run of zero groups collapses into "::".
                      if (i >= runStart && i < runStart + runLen)
                      {
                          // Example: zero groups at positions 1, 2, 4, 5 and 6 give a run of 3
                          // starting at 4, so the output is g0:0000:0000:g3::g7. Shorter zero runs
                          // print as four digits, and a run at position 0 starts the string with
                          // "::".
                          if (i == runStart)
                          {
                              result += "::";
                          }
                      }
                      else if (result.length() == 0 || result.endsWith(":"))
                      {
                          // No colon is added at the start or directly after "::".
                          result += part.substring(2, 4) + part.substring(0, 2);
                      }
                      else
                      {
                          result += ":" + part.substring(2, 4) + part.substring(0, 2);
                      }
                  }
              }
        }
        
        return result;
    }
    
    /**
     * Returns the input unchanged when it is not valid hex, so odd digits show up in the address
     * text instead of causing an exception.
     */
    private static String hexToDecimal(String hex)
    {
        String result = hex;
        try
        {
            result = "" + Integer.valueOf(hex, 16);
        }
        catch (NumberFormatException e)
        {
            // do nothing
        }
        
        return result;
    }
    
    /**
     * Returns a shallow copy, so callers can iterate while a later readConnections clears and
     * refills the shared list; the ConnectionEntry objects themselves are shared.
     */
    public synchronized static LinkedList getConnections()
    {
        return new LinkedList(connections);
    }
    
    private static void addConnection(String protocol, String lAddress, int lPort, 
                                        String rAddress, int rPort, 
                                        int status,
                                        int uid, 
                                        boolean isV6
                                        )
    {
        ConnectionEntry c = new ConnectionEntry();
        
        c.ipv6Flag = isV6;
        c.protocol = protocol;
        c.localPort = lPort;
        c.remotePort = rPort;
        // Both forms are built for every address; ipv6Flag records which table the entry came
        // from. A v4-table address is 8 digits and is read as it stands.
        c.localIpv4 = isV6 ? hexToIp(lAddress, true) : hexToIpv4(lAddress);
        c.localIpv6 = hexToIp(lAddress, false);
        c.remoteIpv4 = isV6 ? hexToIp(rAddress, true) : hexToIpv4(rAddress);
        c.remoteIpv6 = hexToIp(rAddress, false);
        c.state = status;
        c.uid = uid;
        
        connections.add(c);
    }
        
    // =================================================================== pattern builders
    
    private static RegexFieldParser buildNetPattern()
    {
        // ########
        // sample line:
        //
        // 46: 0102A8C0:0277 1009A8C0:0277 0A 00000000:00000000 00:00000000 00000000  1000        0 28885 2 d1ee4100 200 4 0 10 -1
        
        RegexFieldParser p = new RegexFieldParser();
        
        // Every field supplies its own separator, so the regex begins with whitespace followed by
        // the slot number, as in "  46:".
        p.addField("ignore_order", "\\s+", "\\d+:");
        p.addField("laddr", "\\s+", "[a-fA-F0-9]+");
        // Using ":" as the separator ties the port to the address before it, so laddr and lport
        // land in separate groups.
        p.addField("lport", ":", "[a-fA-F0-9]+");
        p.addField("raddr", "\\s+", "[a-fA-F0-9]+");
        p.addField("rport", ":", "[a-fA-F0-9]+");
        p.addField("status", "\\s+", "[a-fA-F0-9]+");
        // Skips the three columns between status and uid in one group, matching "00000000:00000000
        // 00:00000000 00000000" in the sample.
        p.addField("ignore_other", "\\s+", "[\\w:]+\\s+[\\w:]+\\s+\\w+");
        // uid uses the default signed decimal type with whitespace before it; fields after uid
        // stay unmatched, which find() allows.
        p.addField("uid");
        
        return p.compile();
    }
    
    private static RegexFieldParser buildCpuPattern()
    {
        // ########
        // sample line:
        //
        // cpu  13070 4064 17752 969227 70389 3224 859 0 0
        
        RegexFieldParser p = new RegexFieldParser("cpu\\s+");
        
        // The heading needs whitespace right after "cpu", so per-core lines such as "cpu0 ..." do
        // not match. For the sample, user is 13070 and softirq is 859, and the two trailing values
        // are not read.
        p.addField("user");
        p.addField("nice");
        p.addField("system");
        p.addField("idle");
        p.addField("iowait");
        p.addField("irq");
        p.addField("softirq");
        
        return p.compile();
    }
    
    private static RegexFieldParser buildStatPattern()
    {
        // fields of a process stat line, in order
     
        RegexFieldParser p = new RegexFieldParser();
        
        p.addField("pid");
        // comm may be any run of non-space characters; state is one letter of either case, because
        // patterns compile case-insensitively.
        p.addField("comm", "\\S+");
        p.addField("state", "[A-Z]");
        p.addField("ppid");
        p.addField("pgrp");
        p.addField("session");
        p.addField("tty_nr");
        p.addField("tpgid");
        p.addField("flags");
        p.addField("minflt");
        p.addField("cminflt");
        p.addField("majflt");
        p.addField("cmajflt");
        p.addField("utime");
        p.addField("stime");
        p.addField("cutime");
        p.addField("cstime");
        p.addField("priority");
        p.addField("nice");
        p.addField("zero");
        p.addField("itrealvalue");
        p.addField("starttime");
        p.addField("vsize");
        p.addField("rss");
        
        return p.compile();
    }
    
}
