/*
 * Enumerates three login stages: Login, LoginComplete and Submit.
 */
package com.obdator.security;

enum LoginStage {
    Login,
    LoginComplete,
    Submit
}
