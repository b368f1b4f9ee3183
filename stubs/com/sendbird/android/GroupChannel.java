// Stand-in for the chat service's SDK (in-memory, one process): group channels between users.
package com.sendbird.android;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public class GroupChannel extends BaseChannel {
    public interface GroupChannelCreateHandler { void onResult(GroupChannel groupChannel, SendBirdException e); }
    public interface GroupChannelGetHandler { void onResult(GroupChannel groupChannel, SendBirdException e); }

    static final List<GroupChannel> channels = new ArrayList<>();
    final Set<User> members;
    final boolean distinct;

    GroupChannel(Set<User> members, boolean distinct) {
        super("sendbird_group_channel_" + (channels.size() + 1));
        this.members = members;
        this.distinct = distinct;
        channels.add(this);
    }

    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct,
            GroupChannelCreateHandler handler) {
        BiConsumer<GroupChannelCreateHandler, SendBirdException> fail = (h, e) -> h.onResult(null, e);
        if (SendBird.notConnected(handler, "create channels", fail) || SendBird.failIf(
                !SendBird.users.keySet().containsAll(userIds), handler, "User not found.", 400201, fail)) return;
        Set<User> members = new LinkedHashSet<>(List.of(SendBird.current));
        userIds.forEach(id -> members.add(SendBird.users.get(id)));
        GroupChannel channel = channels.stream().filter(c -> isDistinct && c.distinct && c.members.equals(members))
                .findFirst().orElseGet(() -> new GroupChannel(members, isDistinct));
        SendBird.post(handler, h -> h.onResult(channel, null));
    }

    public static void getChannel(String channelUrl, GroupChannelGetHandler handler) {
        get(channels, channelUrl, handler, (h, c) -> h.onResult(c, null), (h, e) -> h.onResult(null, e));
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() { return new GroupChannelListQuery(); }

    @Override
    public String getName() { return members.stream().map(User::getNickname).collect(Collectors.joining(", ")); }

    public List<User> getMembers() { return new ArrayList<>(members); }

    public BaseMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
}
