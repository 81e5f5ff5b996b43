/*
 * Told once an operation with no result value either succeeds or fails.
 */
package com.galvera.Galvera.account;

public interface ResultCallback {
    void onSuccess();

    void onError(Exception e);
}
