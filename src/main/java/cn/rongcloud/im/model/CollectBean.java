package cn.rongcloud.im.model;

import java.io.Serializable;

/**
 * A collected item of the signed-in user. type: 1 text, 2 picture, 3 sight, 4 location, 5 file,
 * 6 voice (content holds the stored message as UiMessage JSON), 7 rich text (content is HTML).
 */
public class CollectBean implements Serializable {
    public String id;
    public String name;
    public String content;
    public int type;
    /** Chosen in the list's multi-select mode. */
    public transient boolean isSelected;
}
