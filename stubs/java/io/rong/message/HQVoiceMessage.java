/* Stand-in for the IM SDK (io.rong, not served): a voice message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class HQVoiceMessage extends MessageContent {
    public String mediaUrl;
    public int duration;
}
