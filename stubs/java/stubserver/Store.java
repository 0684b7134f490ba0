// The app's server stand-in: its in-memory state, rebuilt from stubs/data/seed.json by reset().
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {

    /** The seed file as read at the last reset (sections nobody copies out can be read from here). */
    public JSONObject seed;
    /** busConfig section: districtId, isClose, preSaleDays, thirdPayType. */
    public JSONObject busConfig;
    /** appType -> {version, minVersion, downUrl, versionInfo}. */
    public JSONObject versions;
    public final List<JSONObject> news = new ArrayList<>();
    /** stationId -> {stationId, stationName, stationAddr, regionName, provName}. */
    public final Map<String, JSONObject> stations = new LinkedHashMap<>();
    /** lineId -> route as in the seed (from, to, price, halfPrice, lineMileage, lineTime, seats, times, ...). */
    public final Map<String, JSONObject> routes = new LinkedHashMap<>();
    /** flightActualPriceId -> one bus on one day, with the BusModel/ProTicketModel field names (see makeFlight). */
    public final Map<String, JSONObject> flights = new LinkedHashMap<>();
    /** memberId -> {memberId, loginName, phoneNumber, password, displayName, userName, email, imageUrl, isPhoneVerified}. */
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** token -> memberId. */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** passenger id -> PeopleModel fields (id, memberId, name, certType, certTypeName, certNo, ...). */
    public final Map<String, JSONObject> passengers = new LinkedHashMap<>();
    /** ticketOrderId -> order. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** phone -> last SMS code sent. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** account/phone -> text of the last image captcha. */
    public final Map<String, String> imageCodes = new LinkedHashMap<>();

    private int seq;
    private final Random random = new Random();

    Store() {
        reset();
    }

    public synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            busConfig = seed.getJSONObject("busConfig");
            versions = seed.getJSONObject("versions");
            news.clear();
            stations.clear();
            routes.clear();
            flights.clear();
            members.clear();
            tokens.clear();
            passengers.clear();
            orders.clear();
            smsCodes.clear();
            imageCodes.clear();
            seq = 100;
            JSONArray list = seed.getJSONArray("news");
            for (int i = 0; i < list.length(); i++) {
                news.add(list.getJSONObject(i));
            }
            index(seed.getJSONArray("stations"), "stationId", stations);
            index(seed.getJSONArray("routes"), "lineId", routes);
            index(seed.getJSONArray("members"), "memberId", members);
            index(seed.getJSONArray("passengers"), "id", passengers);
            index(seed.getJSONArray("orders"), "ticketOrderId", orders);
            // The timetable: every route runs each day from yesterday to today + preSaleDays.
            int days = busConfig.getInt("preSaleDays");
            for (int d = -1; d <= days; d++) {
                for (JSONObject route : routes.values()) {
                    JSONArray times = route.getJSONArray("times");
                    for (int i = 0; i < times.length(); i++) {
                        JSONObject flight = makeFlight(route, day(d), times.getString(i));
                        flights.put(flight.getString("flightActualPriceId"), flight);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json: " + e, e);
        }
    }

    /** A bus: seed flightDefaults, then the route's own fields, then its stations, date, time and ids. */
    private JSONObject makeFlight(JSONObject route, String date, String time) throws Exception {
        JSONObject f = new JSONObject(seed.getJSONObject("flightDefaults").toString());
        for (String key : route.keySet()) {
            if (!key.equals("times") && !key.equals("seats") && !key.equals("from") && !key.equals("to")) {
                f.put(key, route.get(key));
            }
        }
        station(f, "from", stations.get(route.getString("from")));
        station(f, "to", stations.get(route.getString("to")));
        f.put("flightActualPriceId", route.getString("lineId") + "-" + date.replace("-", "") + "-" + time.replace(":", ""));
        f.put("flightNo", route.getString("lineId") + time.replace(":", ""));
        f.put("flightDate", date);
        f.put("flightTime", time);
        f.put("remainCount", route.getString("seats"));
        return f;
    }

    private static void station(JSONObject f, String side, JSONObject s) throws Exception {
        f.put(side + "StationId", s.getString("stationId"));
        f.put(side + "StationName", s.getString("stationName"));
        f.put(side + "StationAddr", s.getString("stationAddr"));
        f.put(side + "RegionName", s.getString("regionName"));
        f.put(side + "ProvName", s.getString("provName"));
    }

    private static void index(JSONArray list, String key, Map<String, JSONObject> into) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            into.put(o.getString(key), o);
        }
    }

    /** yyyy-MM-dd of today + offset days (local time). */
    public static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** A fresh id such as "T101" (unique until the next reset). */
    public synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** A new login token for the member. */
    public synchronized String issueToken(String memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        return token;
    }

    /** The member a token belongs to, or null. */
    public synchronized JSONObject memberOfToken(String token) {
        String memberId = token == null ? null : tokens.get(token);
        return memberId == null ? null : members.get(memberId);
    }

    /** The member with this login name or phone number, or null. */
    public synchronized JSONObject memberByLogin(String loginNameOrPhone) {
        for (JSONObject m : members.values()) {
            if (m.optString("loginName").equals(loginNameOrPhone) || m.optString("phoneNumber").equals(loginNameOrPhone)) {
                return m;
            }
        }
        return null;
    }

    /** "Sends" a 6-digit SMS code: stores it for the phone and shows it in the server log. */
    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        StubServer.log("SMS to " + phone + ": code " + code);
        return code;
    }
}
