package com.galvera.Galvera.config;

import com.galvera.Galvera.communication.api.ApiClient;

/** The server's URLs, all made from one base URL that the game (or a test) sets. */
public final class ServerUrls {
    public static String baseUrl = "http://localhost:8080";

    public static String getUrl(String key) {
        switch (key) {
        case "kGalveraAppAPIURLKey":
            return ApiClient.buildUrl(baseUrl, "api");
        case "kGalveraAccessTokenURLKey":
            return ApiClient.buildUrl(baseUrl, "oauth/token");
        case "kGalveraAuthorizeURLKey":
            return ApiClient.buildUrl(baseUrl, "oauth/authorize");
        case "kGalveraConnectURLKey":
            return ApiClient.buildUrl(baseUrl, "connect");
        default:
            throw new IllegalArgumentException(key);
        }
    }
}
