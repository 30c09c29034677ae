/*
 * Part of the backend stand-in (see BackendServer): the ltoffice screens' endpoints. Express tracks
 * and label photos are answered by ExpressApi; an ID card photo is read with Debian's tesseract
 * (chi_sim). The face-SDK sign and order are plain identity stand-ins.
 */
package backend;

import com.google.gson.JsonElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
    /** What an ID card's front reads as: the name, and the ID number. */
    static final String NAME = "姓名(\\p{IsHan}{2,})", ID_NUMBER = "(\\d{17}[\\dX])";

    static void register(BackendServer server) {
        server.routeLt("express/queryExpress", r -> ExpressApi.query(r.param("num")));
        server.routeLt("express/queryQrCodeReg", r -> ExpressApi.readCode(multipartFile(r.body)));
        server.routeLt("user/face/checkCard", r -> checkCard(stored(server, r.param("imageStr")), stored(server, r.param("imageBackStr"))));
        server.routeLt("user/face/getSign", r -> {
            return Map.of("nonce", UUID.randomUUID().toString(), "userId", r.param("userId"), "sign", UUID.randomUUID().toString());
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

    /** Reads the name and ID number from the front photo; the back photo must be there too. */
    private static Map<String, String> checkCard(byte[] front, byte[] back) throws Exception {
        if (front == null || back == null) throw new BackendServer.Fail("请上传身份证正反面");
        String text = ocr(front);
        String name = find(NAME, text), number = find(ID_NUMBER, text);
        if (name == null || number == null) throw new BackendServer.Fail("未识别到姓名和身份证号");
        cards.add(name + "|" + number);
        return Map.of("name", name, "idNum", number);
    }

    /** The text of a picture, read by tesseract (chi_sim), without spaces. */
    static String ocr(byte[] picture) throws Exception {
        Path file = Files.createTempFile("card", ".img");
        Files.write(file, picture);
        Process tesseract = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "chi_sim")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("[ \\t]", "");
        tesseract.waitFor();
        Files.delete(file);
        return text;
    }

    /** The first group of the pattern's first match in the text, or null. */
    static String find(String pattern, String text) {
        Matcher m = Pattern.compile(pattern).matcher(text);
        return m.find() ? m.group(1) : null;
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
}
