package com.obdator.security;

/**
 * Holds no members; each CustomLayouts$ view below is its own top-level class.
 */
public class CustomLayouts {
}
