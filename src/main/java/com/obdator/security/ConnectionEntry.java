/*
 * Holds one socket row filled by ProcNetReader: protocol name, addresses in both text forms,
 * ports, state number and owning uid.
 */
package com.obdator.security;

public class ConnectionEntry
{
    public String protocol;
    boolean ipv6Flag;
    String localIpv4;
    String localIpv6;
    String remoteIpv4;
    String remoteIpv6;
    int localPort;
    int remotePort;
    int state;
    int uid;
}
