/* Stand-in for the IM SDK (io.rong, not served): a location message. */
package io.rong.imlib.location.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
    public double lat;
    public double lng;
    public String poi;
}
