/*
 * Fetches one page of open channels once the host activity exists and shows their names. The
 * fetched list is kept so a tapped position maps back to a channel url, which is passed to
 * OpenChannelActivity as the url extra.
 */
package com.selreno.mobochat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selreno.mobochat.activities.OpenChannelActivity;
import com.sendbird.android.OpenChannel;

import java.util.ArrayList;
import java.util.List;

/** The Chat Rooms tab: the open channels by name; a tap enters one. */
public class OpenChannelListFragment extends ListFragment {

    private List<OpenChannel> channels = new ArrayList<>();

    public static OpenChannelListFragment newInstance() {
        return new OpenChannelListFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // next() is called once, so only the first page of the query is listed.
        OpenChannel.createOpenChannelListQuery().next((list, e) -> {
            if (ChatFragment.failed(this, e)) {
                return;
            }
            channels = list;
            List<String> names = new ArrayList<>();
            for (OpenChannel channel : list) {
                names.add(channel.getName());
            }
            // The adapter is set only here, so the list has no adapter until the query answers
            // without an error.
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        startActivity(new Intent(getActivity(), OpenChannelActivity.class).putExtra("url", channels.get(position).getUrl()));
    }
}
