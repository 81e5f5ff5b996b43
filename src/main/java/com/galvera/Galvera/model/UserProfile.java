package com.galvera.Galvera.model;

import org.json.JSONObject;

/** The user as the server's "/me" answers it. */
public class UserProfile {
    private final JSONObject json;

    public UserProfile(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }
}
