package com.obdator.security.browser;

// Empty placeholder class.
class Placeholder {
}
