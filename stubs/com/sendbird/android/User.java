// Stand-in for the chat service's SDK (in-memory, one process): the service's record of a user.
package com.sendbird.android;

public class User {
    public enum ConnectionStatus { NON_AVAILABLE, ONLINE, OFFLINE }

    final String userId;
    String nickname = "";
    String profileUrl;

    User(String userId) { this.userId = userId; }

    public String getUserId() { return userId; }

    public String getNickname() { return nickname; }

    public String getProfileUrl() { return profileUrl; }

    public ConnectionStatus getConnectionStatus() {
        return SendBird.current == this ? ConnectionStatus.ONLINE : ConnectionStatus.OFFLINE;
    }
}
