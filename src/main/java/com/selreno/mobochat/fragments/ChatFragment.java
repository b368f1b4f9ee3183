/*
 * Forms the base of the chat screens. onCreateView inflates the shared layout, wires the send
 * button and asks the subclass's loadChannel to fetch the channel at the url argument. The
 * subclass answers through showChannel, which stores the channel and loads up to 100 earlier
 * messages into the list. sendMessage does nothing until that channel is stored. failed is the
 * shared callback guard, also used by the list fragments: it drops any answer that carries an
 * error or that arrives after the fragment has left its activity.
 */
package com.selreno.mobochat.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selreno.mobochat.R;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;

/**
 * What the open and the group chat share: one layout, the channel's messages (sender and text)
 * and sending what is typed. Subclasses find the channel at the "url" argument.
 */
public abstract class ChatFragment extends Fragment {

    /**
     * Null until showChannel succeeds, and sendMessage checks it, so taps made before the channel
     * loads are ignored.
     */
    private BaseChannel channel;
    private ArrayAdapter<String> messages;
    private EditText messageText;

    /**
     * Generic, so each subclass factory gets its own type back. The url goes into the arguments
     * bundle, which the fragment keeps when it is recreated.
     */
    static <T extends ChatFragment> T withUrl(T fragment, String channelUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("url", channelUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        messages = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.messageList)).setAdapter(messages);
        messageText = view.findViewById(R.id.messageText);
        view.findViewById(R.id.button_send).setOnClickListener(v -> sendMessage());
        loadChannel(getArguments().getString("url"));
        return view;
    }

    /** Finds the channel and hands it to showChannel. */
    protected abstract void loadChannel(String channelUrl);

    /** Shows the error while the screen is there; true when the answer is to be dropped. */
    static boolean failed(Fragment fragment, SendBirdException e) {
        if (fragment.getActivity() != null && e != null) {
            Toast.makeText(fragment.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // For example: detached with no error gives true and no toast; attached with an error
        // shows a toast and gives true; attached with a null error gives false.
        return fragment.getActivity() == null || e != null;
    }

    protected void showChannel(BaseChannel channel, SendBirdException e) {
        if (failed(this, e)) {
            return;
        }
        this.channel = channel;
        channel.createPreviousMessageListQuery().load(100, false, (list, e1) -> {
            if (failed(this, e1)) {
                return;
            }
            for (BaseMessage message : list) {
                addMessage(message);
            }
        });
    }

    private void sendMessage() {
        String text = messageText.getText().toString();
        if (channel == null || text.trim().isEmpty()) {
            return;
        }
        channel.sendUserMessage(text, (message, e) -> {
            if (failed(this, e)) {
                return;
            }
            // The field is cleared only after the server accepts the message, so a failed send
            // keeps the typed text for another try.
            messageText.setText("");
            addMessage(message);
        });
    }

    private void addMessage(BaseMessage message) {
        // Any message that is not a UserMessage is skipped, so each list line has the form
        // "nickname: text".
        if (message instanceof UserMessage) {
            UserMessage userMessage = (UserMessage) message;
            messages.add(userMessage.getSender().getNickname() + ": " + userMessage.getMessage());
        }
    }
}
