/*
 * Selects which /proc/net table addConnections reads and whether its rows are IPv6.
 */
package com.obdator.engine.common;

enum NetProtocol {
    TCP, TCP6, UDP, UDP6
}
