/* Stand-in for the IM SDK (io.rong, not served): a message of a conversation.
 * objectName names its content's class (TextMessage, ImageMessage, ...). */
package io.rong.imlib.model;

import java.io.Serializable;

public class Message implements Serializable {
    public enum SentStatus { SENDING, FAILED, SENT }

    private String targetId;
    private Conversation.ConversationType conversationType;
    private String objectName;
    private MessageContent content;
    private SentStatus sentStatus;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.setContent(content);
        message.sentStatus = SentStatus.SENDING;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
        // In this stub objectName is the content's simple class name (TextMessage); in the SDK it
        // is the content's message tag, such as RC:TxtMsg.
        objectName = content.getClass().getSimpleName();
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }
}
