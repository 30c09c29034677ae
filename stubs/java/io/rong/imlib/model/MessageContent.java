/* Stand-in for the RongCloud IM SDK (io.rong.*), which no registry serves: the body of a message. */
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {
}
