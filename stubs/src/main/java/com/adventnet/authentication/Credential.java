// Stand-in for the maker's authentication framework: the credential of the signed-in user.
package com.adventnet.authentication;

public class Credential {

    private Long userId;

    public Credential(Long userId) {
        this.userId = userId;
    }

    /** AaaUser.USER_ID of the signed-in user. */
    public Long getUserId() {
        return userId;
    }

    public String toString() {
        return "Credential[userId=" + userId + "]";
    }
}
