/* Stand-in for the ImagePicker library (com.lzy.imagepicker), which no registry serves: a picture of the phone. */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
}
