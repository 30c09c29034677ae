/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a conversation's kinds. */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType { PRIVATE, GROUP }
}
