/* Stand-in for the IM SDK (io.rong, not served): the body of a message. */
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {
}
