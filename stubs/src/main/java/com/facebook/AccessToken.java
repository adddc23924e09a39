// Stand-in for Facebook's AccessToken: the signed-in Facebook user, with the name and email the Graph stand-in answers.
package com.facebook;

public final class AccessToken {

    private final String userId;
    private final String name;
    private final String email;

    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
