/*
 * Holds a signed-in user's profile, token and granted scopes, and round-trips them through JSON.
 * toJson writes the profile, access_token and scopes keys, and the JSONObject constructor reads
 * the same keys back.
 */
package com.galvera.Galvera.account;

import com.galvera.Galvera.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A signed-in user: the profile, the access token and the granted scopes. */
public class Session {
    private final UserProfile profile;
    private final String accessToken;
    private final ArrayList<String> scopes;

    public Session(UserProfile profile, String accessToken, ArrayList<String> scopes) {
        this.profile = profile;
        this.accessToken = accessToken;
        this.scopes = scopes;
    }

    /** Reads what toJson wrote. */
    public Session(JSONObject root) throws JSONException {
        // Starts with an empty scope list and fills it in the loop below. A missing key throws
        // JSONException.
        this(new UserProfile(root.getJSONObject("profile")), root.getString("access_token"), new ArrayList<String>());
        JSONArray array = root.getJSONArray("scopes");
        for (int i = 0; i < array.length(); i++) {
            scopes.add(array.getString(i));
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject().put("profile", profile.toJson()).put("access_token", accessToken)
                    .put("scopes", new JSONArray(scopes));
        } catch (JSONException e) {
            // Wraps the checked JSONException so that callers of toJson need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
