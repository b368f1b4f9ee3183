// Stand-in for the chat service's SDK (in-memory, one process): pages through the service's users.
package com.sendbird.android;

import java.util.*;

/**
 * Pages over the in-memory users, optionally filtered to given IDs, advancing an offset after each
 * call.
 */
public class UserListQuery {
    public interface UserListQueryResultHandler { void onResult(List<User> list, SendBirdException e); }

    private final List<String> userIds;
    private int limit = 20, offset;

    UserListQuery(List<String> userIds) { this.userIds = userIds == null ? null : new ArrayList<>(userIds); }

    public void setLimit(int limit) { this.limit = limit; }

    public void next(UserListQueryResultHandler handler) {
        if (SendBird.notConnected(handler, "query users", (h, e) -> h.onResult(null, e))) return;
        List<User> all = new ArrayList<>(SendBird.users.values());
        if (userIds != null) all.removeIf(u -> !userIds.contains(u.userId));
        List<User> page = new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + Math.max(limit, 0))));
        offset += page.size();
        SendBird.post(handler, h -> h.onResult(page, null));
    }
}
