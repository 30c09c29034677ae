/* Stand-in for the IM SDK (io.rong, not served): a message as a conversation
 * screen shows it. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class UiMessage {
    public Message message;
    public Message.SentStatus sentStatus;
    public int progress;
    public String targetId;
    public Conversation.ConversationType conversationType;
}
