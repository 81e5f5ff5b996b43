package com.galvera.Galvera.communication.api;

/** For answers without a body: onSuccess gets null. */
public abstract class EmptyResponseHandler extends ResponseHandler {
    @Override
    protected Object parse(String body) {
        return null;
    }
}
