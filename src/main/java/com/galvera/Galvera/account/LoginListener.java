package com.galvera.Galvera.account;

/** Told of a login or its failure; returning true unregisters the listener. */
public interface LoginListener {
    boolean onLogin(Session session);

    boolean onError(Exception e);
}
