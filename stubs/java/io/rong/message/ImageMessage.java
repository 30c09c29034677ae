/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a picture message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    public String remoteUri;
}
