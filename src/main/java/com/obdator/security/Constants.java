/*
 * An empty final class with no constants or members.
 */
package com.obdator.security;

public final class Constants
{
}
