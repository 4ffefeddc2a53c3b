// Stands in for the traffic-violation aggregator that the violation module calls: the cities that
// can be queried (with how much of the VIN and engine number each needs) and the violations of one
// car, from data/violation/cities.json and data/violation/cars.json. Answers {success, message, data}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ViolationApi {

    static void register() {
        Backend.route("/wz/citys", ViolationApi::cities);
        Backend.route("/wz/query", ViolationApi::query);
    }

    /** Provinces with their cities: engineno / classno are -1 (all), 0 (not needed) or N (last N). */
    static Object cities(Req req) {
        return answer(true, "", array("violation/cities.json"));
    }

    /**
     * The car with that plate, checked against the parts of the VIN and engine number the city
     * asks for; amount counts its violations, the totals add up the untreated ones.
     */
    static Object query(Req req) {
        String plate = req.str("plateNumber").trim().toUpperCase();
        JsonObject city = null;
        for (JsonElement p : array("violation/cities.json")) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("list")) {
                if (c.getAsJsonObject().get("city_name").getAsString().equals(req.str("city"))) city = c.getAsJsonObject();
            }
        }
        if (city == null) return answer(false, "查询城市不支持或暂时关闭", null);
        if (plate.length() < 7) return answer(false, "车牌不合法", null);
        JsonObject car = null;
        for (JsonElement e : array("violation/cars.json")) {
            if (e.getAsJsonObject().get("plateNumber").getAsString().equalsIgnoreCase(plate)) car = e.getAsJsonObject();
        }
        if (car == null) return answer(false, "车辆不存在或信息错误", null);
        if (!matches(car.get("vin").getAsString(), req.str("vin"), city.get("classno").getAsInt())) {
            return answer(false, "车架号错误", null);
        }
        if (!matches(car.get("engineNo").getAsString(), req.str("engineNo"), city.get("engineno").getAsInt())) {
            return answer(false, "发动机号错误", null);
        }
        JsonArray violations = car.getAsJsonArray("violations");
        int untreated = 0;
        int points = 0;
        int fine = 0;
        for (JsonElement e : violations) {
            JsonObject v = e.getAsJsonObject();
            if (!"1".equals(v.get("handled").getAsString())) {
                untreated++;
                points += v.get("fen").getAsInt();
                fine += v.get("money").getAsInt();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("plateNumber", plate);
        data.addProperty("amount", String.valueOf(violations.size()));
        data.addProperty("untreated", String.valueOf(untreated));
        data.addProperty("totalPoints", String.valueOf(points));
        data.addProperty("totalFine", String.valueOf(fine));
        data.add("violations", violations);
        return answer(true, "查询成功", data);
    }

    /** digits: -1 the whole number, 0 not asked for, N its last N characters. */
    static boolean matches(String stored, String given, int digits) {
        given = given.trim().toUpperCase();
        if (digits == 0) return true;
        if (digits < 0) return stored.equalsIgnoreCase(given);
        return given.length() >= digits && stored.toUpperCase().endsWith(given.substring(given.length() - digits));
    }

    private static JsonArray array(String file) {
        JsonElement e = Backend.store.data(file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject answer(boolean success, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }
}
