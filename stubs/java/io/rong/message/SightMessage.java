/* Stand-in for the IM SDK (io.rong, not served): a short-video message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class SightMessage extends MessageContent {
    public String mediaUrl;
    public int duration;
}
