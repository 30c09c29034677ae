/*
 * Part of the backend stand-in (see BackendServer): the ltoffice screens' endpoints. Express tracks
 * come from express.json; a label photo's number is read with zxing, an ID card photo with Debian's
 * tesseract (chi_sim). The face-SDK sign and order are plain identity stand-ins.
 */
package backend;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LtofficeApi {
    /** "name|ID number" of each ID card read: a face check must name one of them. */
    private static final Set<String> cards = ConcurrentHashMap.newKeySet();

    static void register(BackendServer server) {
        server.routeLt("express/queryExpress", r -> {
            List<Map<String, String>> lines = new ArrayList<>();
            for (String line : express(r.param("num"))) lines.add(Map.of("content", line));
            return Map.of("dataArray", lines);
        });
        server.routeLt("express/queryQrCodeReg", r -> readCode(multipartFile(r.body)));
        server.routeLt("user/face/checkCard", r -> checkCard(stored(server, r.param("imageStr")), stored(server, r.param("imageBackStr"))));
        server.routeLt("user/face/getSign", r -> {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            return Map.of("nonce", nonce, "userId", r.param("userId"), "sign", sha1(r.param("userId") + nonce));
        });
        server.routeLt("user/face/getFaceId", r -> Map.of("result", Map.of("faceId", UUID.randomUUID().toString(), "orderNo", "order" + System.currentTimeMillis())));
        server.routeLt("user/face/faceAuth", r -> {
            if (r.param("imageStr").isEmpty()) throw new BackendServer.Fail("缺少人脸照片");
            if (!cards.contains(r.param("name") + "|" + r.param("idNum"))) throw new BackendServer.Fail("姓名与身份证号不符");
            return true;
        });
        server.routeLt("user/businessLicense", r -> {
            byte[] picture = stored(server, r.param("imageStr"));
            if (picture == null || ImageIO.read(new ByteArrayInputStream(picture)) == null) throw new BackendServer.Fail("营业执照图片无效");
            return true;
        });
        server.routeLt("user/getBusinessInfo", r -> {
            JsonElement info = BackendServer.data("business.json").getAsJsonObject().get(r.param("userId"));
            if (info == null) throw new BackendServer.Fail("商户信息不存在");
            return info;
        });
    }

    /** A parcel's track lines; an SF number is answered only as "number:last four digits of the sender's or receiver's phone". */
    public static List<String> express(String query) {
        String[] parts = query.toUpperCase().split(":", 2);
        JsonObject track = BackendServer.data("express.json").getAsJsonObject().getAsJsonObject(parts[0]);
        if (track == null) throw new BackendServer.Fail("未查询到快递信息");
        boolean phoneMatches = false;
        for (JsonElement phone : track.getAsJsonArray("phones")) {
            phoneMatches |= parts.length > 1 && parts[1].length() == 4 && phone.getAsString().endsWith(parts[1]);
        }
        if (parts[0].startsWith("SF") && !phoneMatches) throw new BackendServer.Fail("顺丰单号请输入寄件人或收件人手机号后四位");
        List<String> lines = new ArrayList<>();
        for (JsonElement line : track.getAsJsonArray("lines")) lines.add(line.getAsString());
        return lines;
    }

    /** The text of the barcode or QR code in a picture. */
    public static String readCode(byte[] picture) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        if (image == null) throw new BackendServer.Fail("不是图片");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image))),
                    Map.of(DecodeHintType.TRY_HARDER, true)).getText();
        } catch (NotFoundException e) {
            throw new BackendServer.Fail("未识别到快递单号");
        }
    }

    /** Reads the name and ID number from the front photo; the back photo must be there too. */
    private static Map<String, String> checkCard(byte[] front, byte[] back) throws Exception {
        if (front == null || back == null) throw new BackendServer.Fail("请上传身份证正反面");
        Path file = Files.createTempFile("card", ".img");
        Files.write(file, front);
        Process tesseract = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("[ \\t]", "");
        tesseract.waitFor();
        Files.delete(file);
        Matcher name = Pattern.compile("姓名(\\p{IsHan}{2,})").matcher(text);
        Matcher number = Pattern.compile("\\d{17}[\\dX]").matcher(text);
        if (!name.find() || !number.find()) throw new BackendServer.Fail("未识别到姓名和身份证号");
        cards.add(name.group(1) + "|" + number.group());
        return Map.of("name", name.group(1), "idNum", number.group());
    }

    /** The file a URL of the store points at, or null. */
    private static byte[] stored(BackendServer server, String url) {
        int at = url.indexOf("/files/");
        return at < 0 ? null : server.files.get(url.substring(at + "/files/".length()));
    }

    /** The "file" part of a multipart/form-data body. */
    private static byte[] multipartFile(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, Math.max(text.indexOf("\r\n"), 0));
        for (String part : boundary.isEmpty() ? new String[0] : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                return part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        throw new BackendServer.Fail("缺少图片");
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
