/* Stand-in for the IM SDK (io.rong, not served): a file message. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class FileMessage extends MessageContent {
    public String name;
    public long size;
    public String fileUrl;
}
