// Stands in for AMap's search servers, which the search stand-in (stubs/java/com/amap/api/services)
// asks at the app's own server under lbs/: places by keyword and city, the places near a point
// (reverse geocoding), bus lines and stations by name, and bus routes from a start to an end as the
// lines that pass both in that order. Also the weather by area (saas/api/getweather) and near a
// point (fcfind/Advanced/getWeather), and the location settings (system/system/getLocationConfig).
// Data files: data/lbs/places.json, data/lbs/bus_lines.json, data/lbs/location_config.json,
// data/news/weather.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LbsRoutes {

    /** A line passes a place when one of its stations is this near it (metres). */
    static final double REACH = 500;
    static final double WALK_SPEED = 1.2;
    static final double BUS_SPEED = 20 / 3.6;

    static void register() {
        Backend.route("/lbs/place", LbsRoutes::places);
        Backend.route("/lbs/regeo", LbsRoutes::regeo);
        Backend.route("/lbs/bus/line", LbsRoutes::lines);
        Backend.route("/lbs/bus/station", LbsRoutes::stations);
        Backend.route("/lbs/bus/route", LbsRoutes::route);
        Backend.route("/system/system/getLocationConfig", req -> Json.ok(Backend.store.data("lbs/location_config.json")));
    }

    static JsonArray array(String file) {
        JsonElement e = Backend.store.data(file);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    /** The city asked is the item's city, with or without 市, its city code or its area code; none asks all. */
    static boolean inCity(JsonObject item, String city) {
        if (city.isEmpty()) return true;
        String name = text(item, "city");
        return city.equals(name) || city.equals(name.replaceAll("市$", ""))
                || city.equals(text(item, "citycode")) || city.equals(text(item, "adcode"));
    }

    static double[] point(String latLng) {
        String[] p = latLng.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    static double[] point(JsonObject o) {
        return new double[]{o.get("lat").getAsDouble(), o.get("lng").getAsDouble()};
    }

    /** Metres between two points on the Earth's surface. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static JsonObject latLon(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("latitude", p[0]);
        o.addProperty("longitude", p[1]);
        return o;
    }

    static JsonObject poi(JsonObject place) {
        JsonObject o = new JsonObject();
        o.addProperty("title", text(place, "name"));
        o.addProperty("snippet", text(place, "address"));
        o.addProperty("provinceName", text(place, "province"));
        o.addProperty("cityName", text(place, "city"));
        o.addProperty("adName", text(place, "district"));
        o.add("latLonPoint", latLon(point(place)));
        return o;
    }

    /** Places of the city whose name or address has the keywords, those with it in the name first. */
    static Object places(Req req) {
        String keywords = req.str("keywords", "").trim();
        String city = req.str("city", "").trim();
        if (keywords.isEmpty()) return Json.fail(1200, "keywords missing");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array("lbs/places.json")) {
            JsonObject place = e.getAsJsonObject();
            if (inCity(place, city) && (text(place, "name").contains(keywords) || text(place, "address").contains(keywords))) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingInt(p -> text(p, "name").contains(keywords) ? 0 : 1));
        JsonArray pois = new JsonArray();
        found.forEach(p -> pois.add(poi(p)));
        JsonObject out = new JsonObject();
        out.add("pois", pois);
        return Json.ok(out);
    }

    /**
     * The places within radius metres of location ("lat,lng"), nearest first, and the nearest
     * one's address written out (province, city, district, street); none near: an empty address.
     */
    static Object regeo(Req req) {
        double[] at = point(req.str("location", "0,0"));
        double radius = Double.parseDouble(req.str("radius", "1000"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : array("lbs/places.json")) {
            JsonObject place = e.getAsJsonObject();
            if (metres(at, point(place)) <= radius) near.add(place);
        }
        near.sort(Comparator.comparingDouble(p -> metres(at, point(p))));
        JsonArray pois = new JsonArray();
        near.forEach(p -> pois.add(poi(p)));
        JsonObject out = new JsonObject();
        out.addProperty("formatAddress", near.isEmpty() ? "" : text(near.get(0), "province") + text(near.get(0), "city")
                + text(near.get(0), "district") + text(near.get(0), "address"));
        out.add("pois", pois);
        return Json.ok(out);
    }

    static List<JsonObject> lines(String city) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : array("lbs/bus_lines.json")) {
            if (inCity(e.getAsJsonObject(), city)) lines.add(e.getAsJsonObject());
        }
        return lines;
    }

    static JsonObject station(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("busStationName", text(s, "name"));
        o.add("latLonPoint", latLon(point(s)));
        return o;
    }

    /** Kilometres along a line's stations from index a to index b. */
    static double km(JsonArray stations, int a, int b) {
        double m = 0;
        for (int i = a; i < b; i++) {
            m += metres(point(stations.get(i).getAsJsonObject()), point(stations.get(i + 1).getAsJsonObject()));
        }
        return m / 1000;
    }

    /** A line as the line search answers it: its name, ends, length, times, fare and stations. */
    static JsonObject line(JsonObject line) {
        JsonArray stations = line.getAsJsonArray("stations");
        JsonObject o = new JsonObject();
        o.addProperty("busLineName", text(line, "name"));
        o.addProperty("originatingStation", text(stations.get(0).getAsJsonObject(), "name"));
        o.addProperty("terminalStation", text(stations.get(stations.size() - 1).getAsJsonObject(), "name"));
        o.addProperty("distance", Math.round(km(stations, 0, stations.size() - 1) * 10) / 10.0);
        o.addProperty("firstBusTime", text(line, "first"));
        o.addProperty("lastBusTime", text(line, "last"));
        o.addProperty("basicPrice", line.get("price").getAsDouble());
        JsonArray out = new JsonArray();
        stations.forEach(s -> out.add(station(s.getAsJsonObject())));
        o.add("busStations", out);
        return o;
    }

    static String shortName(JsonObject line) {
        String name = text(line, "name");
        return name.contains("(") ? name.substring(0, name.indexOf('(')) : name;
    }

    /** The city's lines whose name (before its ends in brackets) has the keywords, exact names first. */
    static Object lines(Req req) {
        String keywords = req.str("keywords", "").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject line : lines(req.str("city", "").trim())) {
            if (!keywords.isEmpty() && shortName(line).contains(keywords)) found.add(line);
        }
        found.sort(Comparator.comparingInt(l -> shortName(l).equals(keywords) ? 0 : 1));
        JsonArray out = new JsonArray();
        found.forEach(l -> out.add(line(l)));
        JsonObject data = new JsonObject();
        data.add("busLines", out);
        return Json.ok(data);
    }

    /** The city's stations whose name has the keywords, each once, with the lines that stop there. */
    static Object stations(Req req) {
        String keywords = req.str("keywords", "").trim();
        List<String> names = new ArrayList<>();
        JsonArray out = new JsonArray();
        for (JsonObject line : lines(req.str("city", "").trim())) {
            for (JsonElement e : line.getAsJsonArray("stations")) {
                JsonObject s = e.getAsJsonObject();
                String name = text(s, "name");
                if (keywords.isEmpty() || !name.contains(keywords)) continue;
                if (!names.contains(name)) {
                    names.add(name);
                    JsonObject station = station(s);
                    station.add("busLineItems", new JsonArray());
                    out.add(station);
                }
                out.get(names.indexOf(name)).getAsJsonObject().getAsJsonArray("busLineItems").add(line(line));
            }
        }
        JsonObject data = new JsonObject();
        data.add("busStations", out);
        return Json.ok(data);
    }

    /** The station of a line nearest a point, when within REACH; else -1. */
    static int nearest(JsonArray stations, double[] at) {
        int best = -1;
        for (int i = 0; i < stations.size(); i++) {
            double d = metres(at, point(stations.get(i).getAsJsonObject()));
            if (d <= REACH && (best < 0 || d < metres(at, point(stations.get(best).getAsJsonObject())))) best = i;
        }
        return best;
    }

    static JsonObject walk(double[] from, double[] to) {
        JsonObject walk = new JsonObject();
        walk.add("origin", latLon(from));
        walk.add("destination", latLon(to));
        walk.addProperty("distance", Math.round(metres(from, to)));
        return walk;
    }

    /**
     * Bus routes from "from" to "to" ("lat,lng"): one a line of the city that stops near the start
     * and then, further on, near the end; each a walk to the boarding station with the ride, then
     * the walk from the alighting station; quickest first.
     */
    static Object route(Req req) {
        double[] from = point(req.str("from", "0,0"));
        double[] to = point(req.str("to", "0,0"));
        List<JsonObject> paths = new ArrayList<>();
        for (JsonObject line : lines(req.str("city", "").trim())) {
            JsonArray stations = line.getAsJsonArray("stations");
            int on = nearest(stations, from);
            int off = nearest(stations, to);
            if (on < 0 || off <= on) continue;
            JsonObject boarding = stations.get(on).getAsJsonObject();
            JsonObject alighting = stations.get(off).getAsJsonObject();
            double rideKm = km(stations, on, off);
            JsonObject ride = new JsonObject();
            ride.addProperty("busLineName", text(line, "name"));
            ride.add("departureBusStation", station(boarding));
            ride.add("arrivalBusStation", station(alighting));
            JsonArray pass = new JsonArray();
            for (int i = on + 1; i < off; i++) pass.add(station(stations.get(i).getAsJsonObject()));
            ride.add("passStations", pass);
            ride.addProperty("passStationNum", pass.size());
            ride.addProperty("duration", Math.round(rideKm * 1000 / BUS_SPEED));

            JsonObject first = new JsonObject();
            first.add("walk", walk(from, point(boarding)));
            JsonArray rides = new JsonArray();
            rides.add(ride);
            first.add("busLines", rides);
            JsonObject last = new JsonObject();
            last.add("walk", walk(point(alighting), to));
            last.add("busLines", new JsonArray());
            JsonArray steps = new JsonArray();
            steps.add(first);
            steps.add(last);

            double walked = first.getAsJsonObject("walk").get("distance").getAsDouble() + last.getAsJsonObject("walk").get("distance").getAsDouble();
            JsonObject path = new JsonObject();
            path.addProperty("busDistance", Math.round(rideKm * 1000));
            path.addProperty("walkDistance", Math.round(walked));
            path.addProperty("duration", Math.round(walked / WALK_SPEED + rideKm * 1000 / BUS_SPEED));
            path.addProperty("cost", line.get("price").getAsDouble());
            path.add("steps", steps);
            paths.add(path);
        }
        paths.sort(Comparator.comparingLong(p -> p.get("duration").getAsLong()));
        JsonArray out = new JsonArray();
        paths.forEach(out::add);
        JsonObject data = new JsonObject();
        data.add("paths", out);
        return Json.ok(data);
    }

    static List<JsonObject> weatherAreas() {
        List<JsonObject> areas = new ArrayList<>();
        for (JsonElement e : array("news/weather.json")) areas.add(e.getAsJsonObject());
        return areas;
    }

    static JsonObject now(JsonObject area, Req req) {
        JsonObject now = area.getAsJsonObject("now").deepCopy();
        if (now.has("weather_pic")) now.addProperty("weather_pic", Store.link(req.baseUrl, text(now, "weather_pic")));
        return now;
    }

    /**
     * The weather of the area sent (a district, or a city with or without 市) from
     * data/news/weather.json: {weather: {now, city: {city, distinct}}}; an unknown area 404.
     */
    static Object weather(Req req) {
        String asked = req.str("area", "").trim();
        JsonObject found = null;
        for (JsonObject area : weatherAreas()) {
            if (asked.equals(text(area, "district"))) {
                found = area;
                break;
            }
            if (found == null && !asked.isEmpty() && (asked.equals(text(area, "city")) || asked.equals(text(area, "city").replaceAll("市$", "")))) {
                found = area;
            }
        }
        if (found == null) return Json.fail(404, "没有该地区的天气：" + asked);
        JsonObject city = new JsonObject();
        city.addProperty("city", text(found, "city"));
        city.addProperty("distinct", asked.equals(text(found, "district")) ? text(found, "district") : text(found, "city"));
        JsonObject weather = new JsonObject();
        weather.add("now", now(found, req));
        weather.add("city", city);
        JsonObject data = new JsonObject();
        data.add("weather", weather);
        return Json.ok(data);
    }

    /** The weather of the area nearest lat/lng: {weather, temperature, weather_pic}. */
    static Object weatherNear(Req req) {
        double[] at = {Double.parseDouble(req.str("lat", "0")), Double.parseDouble(req.str("lng", "0"))};
        JsonObject nearest = null;
        for (JsonObject area : weatherAreas()) {
            if (nearest == null || metres(at, point(area)) < metres(at, point(nearest))) nearest = area;
        }
        if (nearest == null) return Json.fail(404, "没有天气数据");
        JsonObject now = now(nearest, req);
        JsonObject out = new JsonObject();
        out.add("weather", now.get("weather"));
        out.add("temperature", now.get("temperature"));
        out.add("weather_pic", now.get("weather_pic"));
        return Json.ok(out);
    }
}
