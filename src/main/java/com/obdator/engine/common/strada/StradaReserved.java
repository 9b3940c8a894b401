/*
 * Package-private final class with no fields, constructors or methods declared.
 */
package com.obdator.engine.common.strada;

final class StradaReserved {
}
