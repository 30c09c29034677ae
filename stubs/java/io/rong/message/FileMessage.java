/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: a file message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    public String name;
    public long size;
    public String fileUrl;
}
