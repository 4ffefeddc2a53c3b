// Stands in for the backend's promotion-code path that the QR scanner calls: the scanning device's
// details come AES-encrypted (ECB, hex, the app's placeholder password) and are kept when the
// promotion code is one of data/qrcode/promotions.json. Kept list: promotion_devices.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QrcodeApi {

    static final String AES_PASSWORD = "YOUR_AES_KEY_16B";

    static void register() {
        Backend.route("/fcpublic/Promotion/saveDevice", QrcodeApi::saveDevice);
    }

    static Object saveDevice(Req req) throws Exception {
        String hex = req.str("data");
        if (hex.isEmpty() || hex.length() % 2 != 0) return Json.fail(400, "参数错误");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_PASSWORD.getBytes(StandardCharsets.UTF_8), "AES"));
        JsonObject device = JsonParser.parseString(new String(cipher.doFinal(bytes), StandardCharsets.UTF_8)).getAsJsonObject();
        String code = device.has("promotion_code") ? device.get("promotion_code").getAsString() : "";
        JsonObject promotion = null;
        JsonElement all = Backend.store.data("qrcode/promotions.json");
        if (all != null) {
            for (JsonElement e : all.getAsJsonArray()) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) promotion = e.getAsJsonObject();
            }
        }
        if (promotion == null) return Json.fail(500, "推广码无效");
        synchronized (Backend.store) {
            for (JsonElement e : Backend.store.list("promotion_devices")) {
                JsonObject kept = e.getAsJsonObject();
                if (kept.get("promotion_code").getAsString().equals(code)
                        && kept.get("device_id").getAsString().equals(device.get("device_id").getAsString())) {
                    return Json.ok("该设备已登记", promotion);
                }
            }
            device.addProperty("create_time", Store.now());
            Backend.store.add("promotion_devices", device);
        }
        return Json.ok("扫码成功，欢迎使用" + promotion.get("name").getAsString(), promotion);
    }
}
