package com.galvera.Galvera.communication.api;

import org.json.JSONArray;
import org.json.JSONException;

/** onSuccess gets the answer as a JSONArray. */
public abstract class JsonArrayResponseHandler extends ResponseHandler {
    @Override
    protected Object parse(String body) throws JSONException {
        return new JSONArray(body);
    }
}
