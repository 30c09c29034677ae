/* Stand-in for the IM SDK (io.rong, not served): a picture message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    public String remoteUri;
}
