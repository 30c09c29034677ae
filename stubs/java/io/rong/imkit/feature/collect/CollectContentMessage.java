/* Stand-in for the IM SDK (io.rong, not served): a message carrying a collect
 * (its title and its content). */
package io.rong.imkit.feature.collect;

import io.rong.imlib.model.MessageContent;

public class CollectContentMessage extends MessageContent {
    public final String name;
    public final String content;

    public CollectContentMessage(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
