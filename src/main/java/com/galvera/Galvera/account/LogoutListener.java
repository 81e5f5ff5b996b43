package com.galvera.Galvera.account;

/** Told of a logout with the session that ended; returning true unregisters the listener. */
public interface LogoutListener {
    boolean onLogout(Session session);
}
