/*
 * Selects which socket table readProtocolFile reads: TCP or UDP, IPv4 or IPv6.
 */
package com.obdator.security;

enum NetProtocol
{
    TCP,
    TCP6,
    UDP,
    UDP6
}
