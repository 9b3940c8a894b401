package com.obdator.security;

/**
 * What AccountCreationActivity is asked to do: Submit runs the step of the panel shown (create,
 * sign in or keycode activation), Login signs in to an existing account.
 */
enum AccountAction {
    Submit,
    Login
}
