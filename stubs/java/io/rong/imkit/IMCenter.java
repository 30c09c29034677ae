/* Stand-in for the IM SDK (io.rong, not served): sends messages. There is no IM
 * server: each conversation's sent messages are kept in memory and the send reports success. */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class IMCenter {
    private static final IMCenter INSTANCE = new IMCenter();
    private final Map<String, List<Message>> sent = new HashMap<>();

    public interface SendMessageCallback {
        void onSuccess(Message message);
    }

    public static IMCenter getInstance() {
        return INSTANCE;
    }

    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback) {
        message.setSentStatus(Message.SentStatus.SENT);
        getMessages(message.getConversationType(), message.getTargetId()).add(message);
        if (callback != null) callback.onSuccess(message);
    }

    /** The messages sent to a conversation, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        return sent.computeIfAbsent(type + ":" + targetId, key -> new ArrayList<>());
    }
}
