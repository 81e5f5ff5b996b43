package com.galvera.Galvera.communication.api;

import org.json.JSONObject;
import org.json.JSONException;

/** onSuccess gets the answer as a JSONObject. */
public abstract class JsonObjectResponseHandler extends ResponseHandler {
    @Override
    protected Object parse(String body) throws JSONException {
        return new JSONObject(body);
    }
}
