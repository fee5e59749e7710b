package com.belnofen.downloadtools.event;

/** Posted when a user has logged in. */
public class LoginEvent {
}
