/*
 * Stand-in for the sign-in and pay SDK's login token (the SDK is not rebuilt here): the uid,
 * user name and token string of one login.
 */
package com.dalsabex;

public class RhToken {
    private final long uid;
    private final String username;
    private final String token;

    public RhToken(long uid, String username, String token) {
        this.uid = uid;
        this.username = username;
        this.token = token;
    }

    public long getDalsaBexUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "RhToken{uid=" + uid + ", username=" + username + "}";
    }
}
