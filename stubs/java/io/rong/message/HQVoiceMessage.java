/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a voice message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class HQVoiceMessage extends MessageContent {
    public String mediaUrl;
    public int duration;
}
