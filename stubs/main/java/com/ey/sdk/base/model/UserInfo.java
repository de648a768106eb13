package com.ey.sdk.base.model;

/**
 * Stand-in for the game SDK's user: empty unless a sign-in filled it.
 */
public class UserInfo {
    private String userID;
    private String userName;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "UserInfo{userID=" + userID + ", userName=" + userName + "}";
    }
}
