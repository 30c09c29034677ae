/*
 * Part of the backend stand-in (see BackendServer): merchant authentication and its payment. ID card
 * photos are read with Debian's tesseract; the pictures, the submitted step and the face check are kept
 * per user and reflected in the status. Payment is a billing service, not rebuilt: orders are created
 * and the pay requests answer the order's parameters, but no order ever becomes paid here.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthApi {
    /** Pay orders by number: userId, type, amount, paid. */
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        server.route("api/auth/id_card", r -> {
            Map<String, String> card = new LinkedHashMap<>();
            String text = LtofficeApi.ocr(r.body);
            if (r.param("code").equals("2")) {
                card.put("name", LtofficeApi.find(LtofficeApi.NAME, text));
                card.put("idCard", LtofficeApi.find(LtofficeApi.ID_NUMBER, text));
            } else {
                card.put("validDate", LtofficeApi.find("(\\d{4}\\.\\d{2}\\.\\d{2}-\\S+)", text));
            }
            if (!card.values().stream().anyMatch(v -> v != null)) throw new BackendServer.Fail("未识别到身份证信息");
            return card;
        });
        server.route("api/auth/file", r -> {
            String url = server.store("auth" + r.param("code") + ".jpg", r.body);
            JsonObject status = status(r.user);
            status.addProperty("file" + r.param("code"), url);
            if (r.param("code").equals("3")) status.addProperty("businessLicenseStatus", "0");
            return url;
        });
        server.route("api/auth/step", r -> {
            JsonObject status = status(r.user);
            if (!status.has("file3")) throw new BackendServer.Fail("请上传营业执照");
            status.addProperty("idCard", r.param("idCard"));
            status.addProperty("name", r.param("name"));
            status.addProperty("validDate", r.param("validDate"));
            status.addProperty("authStep", "1");
            return true;
        });
        server.route("api/auth/status", r -> {
            JsonObject status = status(r.user).deepCopy();
            boolean paid = orders.values().stream().anyMatch(o ->
                    o.get("userId").getAsString().equals(r.user.get("id").getAsString()) && o.get("paid").getAsBoolean());
            status.addProperty("payAuthStatus", paid ? "1" : "0");
            String licence = status.get("businessLicenseStatus").getAsString();
            status.addProperty("successTips", licence.equals("1") ? "恭喜，认证已通过" : licence.equals("2") ? "营业执照未通过审核，请重新上传" : "资料审核中，请耐心等待");
            return status;
        });
        server.route("api/config/value", r -> {
            JsonObject values = BackendServer.data("config.json").getAsJsonObject();
            if (!values.has(r.param("key"))) throw new BackendServer.Fail("没有该配置");
            return Map.of("configValue", values.get(r.param("key")).getAsString());
        });
        server.route("api/pay/order", r -> {
            JsonObject order = new JsonObject();
            order.addProperty("userId", signedIn(r).get("id").getAsString());
            order.addProperty("type", r.param("type"));
            order.addProperty("amount", r.param("amount"));
            order.addProperty("paid", false);
            String number = "P" + System.currentTimeMillis() + orders.size();
            orders.put(number, order);
            return number;
        });
        server.route("api/pay/wxpay", r -> {
            JsonObject order = order(r);
            Map<String, String> req = new LinkedHashMap<>();
            req.put("appid", "YOUR_WECHAT_APP_ID");
            req.put("partnerid", "stand-in");
            req.put("prepayid", "wx" + r.param("orderNum"));
            req.put("packageValue", "Sign=WXPay");
            req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("sign", Integer.toHexString((req.toString() + order.get("amount")).hashCode()));
            return req;
        });
        server.route("api/pay/alipay", r -> {
            JsonObject order = order(r);
            return "app_id=stand-in&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + r.param("orderNum")
                    + "\",\"total_amount\":\"" + order.get("amount").getAsString() + "\"}";
        });
    }

    private static JsonObject signedIn(BackendServer.Request r) {
        if (r.user == null) throw new BackendServer.Fail("请先登录");
        return r.user;
    }

    private static JsonObject order(BackendServer.Request r) {
        JsonObject order = orders.get(r.param("orderNum"));
        if (order == null || !order.get("userId").getAsString().equals(signedIn(r).get("id").getAsString())) {
            throw new BackendServer.Fail("订单不存在");
        }
        return order;
    }

    /** The user's stored authentication state. */
    public static JsonObject status(JsonObject user) {
        if (user == null) throw new BackendServer.Fail("请先登录");
        if (!user.has("authStatus")) {
            JsonObject status = new JsonObject();
            for (String key : new String[]{"authStep", "isFace", "businessLicenseStatus", "tobaccoLicenseStatus"}) {
                status.addProperty(key, "0");
            }
            user.add("authStatus", status);
        }
        return user.getAsJsonObject("authStatus");
    }
}
