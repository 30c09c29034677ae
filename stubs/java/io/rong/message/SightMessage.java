/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a short-video message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class SightMessage extends MessageContent {
    public String mediaUrl;
    public int duration;
}
