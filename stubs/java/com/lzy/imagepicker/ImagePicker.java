/* Stand-in for ImagePicker (com.lzy.imagepicker, not served): the picker's settings. */
package com.lzy.imagepicker;

public class ImagePicker {
    /** The result code the picker answers with; the picked ImageItems are in EXTRA_RESULT_ITEMS. */
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final ImagePicker INSTANCE = new ImagePicker();
    private boolean crop;
    private boolean multiMode;
    private boolean showCamera;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }
}
