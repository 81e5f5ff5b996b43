package com.galvera.Galvera.config;

/** The game's OAuth client, set by the game before it logs in. */
public final class ClientConfig {
    public static String clientId;
    public static String clientSecret;
    public static String redirectUri;
}
