package cn.rongcloud.im.model.qrcode;

/** Whose QR code QrCodeDisplayActivity shows. */
public enum QrCodeDisplayType {
    GROUP
}
