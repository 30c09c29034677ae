/*
 * Part of the backend stand-in (see BackendServer): express tracks from express.json, and the
 * number on a parcel label read from a photo (barcode or QR code, with zxing). The static query()
 * and readCode() serve any route that answers these questions.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public class ExpressApi {
    private static final JsonArray EXPRESS = BackendServer.data("express.json").getAsJsonArray();

    static void register(BackendServer server) {
        server.route("api/express/query", r -> query(r.param("number")));
        server.route("api/express/qrcode", r -> readCode(r.body));
    }

    /**
     * The tracks of an express number, as {"number", "company", "dataArray": [{"time", "content"}]}.
     * An SF number is answered only as "number:dddd", dddd the last four digits of the sender's or
     * the receiver's phone.
     */
    public static JsonObject query(String number) {
        String[] parts = number.trim().split(":", 2);
        for (JsonElement e : EXPRESS) {
            JsonObject express = e.getAsJsonObject();
            if (!express.get("number").getAsString().equalsIgnoreCase(parts[0])) continue;
            if (parts[0].toUpperCase().startsWith("SF")) {
                if (parts.length < 2) throw new BackendServer.Fail("顺丰快递请输入收/寄件人手机号后四位");
                if (!express.get("sender").getAsString().endsWith(parts[1]) && !express.get("receiver").getAsString().endsWith(parts[1])
                        || parts[1].length() != 4) {
                    throw new BackendServer.Fail("手机号后四位不正确");
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("number", express.get("number"));
            answer.add("company", express.get("company"));
            answer.add("dataArray", express.get("tracks"));
            return answer;
        }
        throw new BackendServer.Fail("未查到该快递单号的信息");
    }

    /** The text of the barcode or QR code in a picture (PNG, JPEG ...). */
    public static String readCode(byte[] picture) throws IOException {
        BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) throw new BackendServer.Fail("不是图片");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                    Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (NotFoundException e) {
            throw new BackendServer.Fail("未识别到快递单号");
        }
    }
}
