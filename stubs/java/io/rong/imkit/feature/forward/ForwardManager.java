/* Stand-in for the IM SDK (io.rong, not served): forwards a message: sends its
 * content to the chosen conversation. */
package io.rong.imkit.feature.forward;

import io.rong.imkit.IMCenter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ForwardManager {
    private static final ForwardManager INSTANCE = new ForwardManager();

    public static ForwardManager getInstance() {
        return INSTANCE;
    }

    public void startForwardMessageByStep(String targetId, Conversation.ConversationType type, Message message) {
        IMCenter.getInstance().sendMessage(Message.obtain(targetId, type, message.getContent()), null, null, null);
    }
}
