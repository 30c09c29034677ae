/* Stand-in for the IM SDK (io.rong, not served): a conversation's kinds. */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, GROUP }
}
