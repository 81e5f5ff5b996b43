package com.galvera.Galvera.communication.api;

import org.json.JSONException;

/** Told on the main thread of a request's progress and of its parsed answer or failure. */
public abstract class ResponseHandler {
    public abstract void onSuccess(Object response);

    public abstract void onProgress(long bytes);

    public abstract void onFailure(Exception e);

    /** Turns a 2xx answer's body into what onSuccess gets. */
    protected abstract Object parse(String body) throws JSONException;
}
