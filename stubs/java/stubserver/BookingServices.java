// The app's server stand-in: services of the booking path (bus list, trip detail, certificate
// types, the member's passengers, new orders through OrderServices.createOrder, pay parameters).
package stubserver;

import static stubserver.OrderServices.money;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BookingServices {

    /** BusModel's fields: a row of the bus list. */
    private static final List<String> BUS = Arrays.asList("ticketSys", "flightActualPriceId", "flightNo", "flightDate",
            "flightTime", "fromProvName", "fromRegionName", "fromStationName", "fromStationAddr", "toProvName",
            "toRegionName", "toStationName", "toStationAddr", "price", "halfPrice", "lineMileage", "lineTime", "isEnd",
            "seatType", "remainCount", "remainKidCount", "lineType", "lineLevel", "vhclLevel", "vhclAttrType",
            "isEnableRefundTicket", "isEnableChangeTicket", "isEnableSelectSeat", "vhclContAttr", "vhclModel");
    /** ProTicketModel's fields beyond BusModel's: the order form's trip. */
    private static final List<String> TRIP = Arrays.asList("noticeTxt", "ticketFee", "serviceFee", "isSaleHalfPrice",
            "ticketingType", "isLockTicket", "lockTicketFee", "isSpeedTicket", "speedTicketFee", "isEnableWithKid",
            "isEnableTakePwd", "isWithInsu", "isDefaultSelInsu", "insuMode", "orderInsuList", "seatMap", "seatNoMap");
    /** PeopleModel's fields. */
    private static final List<String> PEOPLE = Arrays.asList("id", "memberId", "name", "gender", "birthday", "certType",
            "certTypeName", "certNo", "realCertNo", "isEnableWithKid", "isEnableHalfPrice");
    /** Departure time sections: key (from-to hours) -> name. */
    private static final String[][] SECTIONS = {{"0006", "凌晨(00:00-06:00)"}, {"0612", "上午(06:00-12:00)"},
            {"1218", "下午(12:00-18:00)"}, {"1824", "晚上(18:00-24:00)"}};
    /** The pay accounts the parameters name. */
    static final String WX_APP_ID = "wx0000stubticket";
    static final String WX_PARTNER_ID = "1900000000";

    static void register(StubServer s) {
        // {districtId, fromRegion, fromProv, toRegion, flightDate, fromStationList, toStationList, timeSection}
        // (lists: keys joined by ",") -> the day's buses of the route with the filter choices.
        s.service("flight.getFlight", call -> {
            List<JSONObject> day = new ArrayList<>();
            Set<String> related = new LinkedHashSet<>();
            Map<String, String> from = new LinkedHashMap<>(), to = new LinkedHashMap<>();
            Set<String> sections = new LinkedHashSet<>();
            for (JSONObject f : call.store.flights.values()) {
                if (!f.getString("fromRegionName").equals(call.param("fromRegion"))
                        || !call.param("fromProv").isEmpty() && !f.getString("fromProvName").equals(call.param("fromProv"))) {
                    continue;
                }
                if (!f.getString("toRegionName").equals(call.param("toRegion"))) {
                    related.add(f.getString("toRegionName"));
                } else if (f.getString("flightDate").equals(call.param("flightDate"))) {
                    from.put(f.getString("fromStationId"), f.getString("fromStationName"));
                    to.put(f.getString("toStationId"), f.getString("toStationName"));
                    sections.add(section(f));
                    if (chosen(call, "fromStationList", f.getString("fromStationId"))
                            && chosen(call, "toStationList", f.getString("toStationId"))
                            && chosen(call, "timeSection", section(f))) {
                        day.add(pick(f, BUS));
                    }
                }
            }
            day.sort((a, b) -> a.optString("flightTime").compareTo(b.optString("flightTime")));
            JSONArray timeList = new JSONArray();
            for (String[] sec : SECTIONS) {
                if (sections.contains(sec[0])) {
                    timeList.put(new JSONObject().put("key", sec[0]).put("value", sec[1]));
                }
            }
            boolean closed = "Y".equals(call.store.busConfig.optString("isClose"));
            return new JSONObject().put("closeFlag", closed ? "true" : "false").put("closeTip", closed ? "已关闭售票" : "")
                    .put("relatedRegionList", new JSONArray(related)).put("fromStationList", keyValues(from))
                    .put("toStationList", keyValues(to)).put("timeSectionList", timeList)
                    .put("flightLineList", new JSONArray(day));
        });

        // {districtId, flightDetailId, ticketSys} -> the bus with what the order form needs (seatDetail: seats sold).
        s.service("flight.getFlightDetail", call -> {
            JSONObject f = flight(call, "flightDetailId");
            JSONObject trip = pick(f, BUS);
            for (String key : TRIP) {
                if (f.has(key)) {
                    trip.put(key, f.get(key));
                }
            }
            return trip.put("seatDetail", String.join(",", soldSeats(call.store, f.getString("flightActualPriceId"))));
        });

        // {sysType} -> [{key, value}] of the seed's options of that kind (certType: certificate types).
        s.service("baseInfo.getOptionsList", call -> {
            JSONArray options = call.store.seed.getJSONObject("options").optJSONArray(call.param("sysType"));
            if (options == null) {
                throw new StubServer.Refusal("E001", "未知选项：" + call.param("sysType"));
            }
            return options;
        });

        // "" -> the calling member's passengers.
        s.service("memberPassenger.getMemberPassengerList", call -> {
            String memberId = call.requireMember().getString("memberId");
            JSONArray list = new JSONArray();
            for (JSONObject p : call.store.passengers.values()) {
                if (p.getString("memberId").equals(memberId)) {
                    list.put(pick(p, PEOPLE));
                }
            }
            return list;
        });

        // {districtId, passengerName, passengerCertType, passengerCertNo, passengerDateOfBirth, passengerSex}.
        s.service("memberPassenger.addMemberPassenger", call -> {
            String memberId = call.requireMember().getString("memberId");
            JSONObject p = new JSONObject().put("id", call.store.nextId("P")).put("memberId", memberId);
            fill(call, p);
            call.store.passengers.put(p.getString("id"), p);
            return new JSONObject();
        });

        // The same with {memberId, memberPassengerId}: one of the caller's passengers is changed.
        s.service("memberPassenger.modifyMemberPassenger", call -> {
            fill(call, passenger(call, call.param("memberPassengerId")));
            return new JSONObject();
        });

        // A new unpaid order (the fields: inventory C S4) -> {ticketOrderId}; checked against the trip.
        s.service("ticketOrder.add", call -> {
            String memberId = call.requireMember().getString("memberId");
            for (JSONObject o : call.store.orders.values()) {
                OrderServices.refresh(call.store, o);
                if (o.getString("memberId").equals(memberId) && "0".equals(o.getString("ticketOrderStatus"))) {
                    throw new StubServer.Refusal("E102", "您有未支付的订单，请先支付或取消");
                }
            }
            JSONObject f = flight(call, "flightId");
            JSONArray details = call.params.optJSONArray("ticketOrderDetailList");
            int n = details == null ? 0 : details.length();
            if (n == 0 || !String.valueOf(n).equals(call.param("ticketCount"))) {
                throw new StubServer.Refusal("E103", "乘车人数与票数不符");
            }
            List<String> sold = soldSeats(call.store, f.getString("flightActualPriceId"));
            BigDecimal ticketSum = BigDecimal.ZERO, insuSum = BigDecimal.ZERO;
            List<JSONObject> tickets = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                JSONObject d = details.getJSONObject(i);
                JSONObject p = passenger(call, d.optString("memberPassengerId"));
                boolean half = "H".equals(d.optString("ticketType"));
                if (half && !("Y".equals(f.optString("isSaleHalfPrice")) && "Y".equals(p.optString("isEnableHalfPrice")))) {
                    throw new StubServer.Refusal("E104", p.getString("name") + "不能购买半价票");
                }
                BigDecimal price = money(f.optString(half ? "halfPrice" : "price"));
                BigDecimal insu = insurance(f, d);
                if (price.compareTo(money(d.optString("ticketAmount"))) != 0 || insu.compareTo(money(d.optString("insuAmount"))) != 0
                        || money(f.optString("serviceFee")).compareTo(money(d.optString("serviceFee"))) != 0) {
                    throw new StubServer.Refusal("E103", "订单金额有误");
                }
                String kidName = "";
                if ("Y".equals(d.optString("isWithKid"))) {
                    JSONObject kid = passenger(call, d.optString("kidPassengerId"));
                    // An adult who may take a child has isEnableWithKid "N"; such a person is no child.
                    if (!"Y".equals(f.optString("isEnableWithKid")) || !"N".equals(p.optString("isEnableWithKid"))
                            || "N".equals(kid.optString("isEnableWithKid"))) {
                        throw new StubServer.Refusal("E104", p.getString("name") + "不能携带儿童");
                    }
                    kidName = kid.getString("name");
                }
                String seat = d.optString("seatNo");
                if (!seat.isEmpty() && (sold.contains(seat) || !seatExists(f, seat))) {
                    throw new StubServer.Refusal("E105", seat + "号座位不可选");
                }
                sold.add(seat);
                ticketSum = ticketSum.add(price);
                insuSum = insuSum.add(insu);
                tickets.add(new JSONObject().put("passengerName", p.getString("name"))
                        .put("passengerCertTypeName", p.optString("certTypeName")).put("passengerCertNo", p.optString("certNo"))
                        .put("seatNo", seat).put("ticketType", half ? "H" : "F").put("ticketPrice", price.toPlainString())
                        .put("insuAmount", insu.toPlainString()).put("serviceFee", f.optString("serviceFee"))
                        .put("isWithKid", kidName.isEmpty() ? "N" : "Y").put("kidName", kidName));
            }
            BigDecimal fees = money(f.optString("serviceFee")).multiply(BigDecimal.valueOf(n));
            if (ticketSum.compareTo(money(call.param("ticketAmount"))) != 0 || insuSum.compareTo(money(call.param("insuAmount"))) != 0
                    || fees.compareTo(money(call.param("serviceFeeAmount"))) != 0
                    || ticketSum.add(insuSum).add(fees).compareTo(money(call.param("orderAmount"))) != 0) {
                throw new StubServer.Refusal("E103", "订单金额有误");
            }
            JSONObject order = OrderServices.createOrder(call.store, memberId, f.getString("flightActualPriceId"),
                    tickets, call.param("terminalType"));
            call.msg = "创建订单成功";
            return new JSONObject().put("ticketOrderId", order.getString("ticketOrderId"));
        });

        // {districtId, thirdpayType: alipay|wechat, ticketOrderId, terminalType, phoneIp} -> {returnStr}:
        // Alipay's order string, or WeChat's PayReq fields.
        s.service("ticketOrder.getOrderThirdpay", call -> {
            JSONObject o = OrderServices.order(call);
            if (!"0".equals(o.getString("ticketOrderStatus"))) {
                throw new StubServer.Refusal("E202", "订单" + o.getString("ticketOrderStatusName") + "，不能支付");
            }
            String id = o.getString("ticketOrderId");
            JSONObject info = o.getJSONObject("orderDetailInfo");
            long minutes = Math.max(1, (Long.parseLong(o.getString("payExpiryTime")) - System.currentTimeMillis()) / 60000);
            if ("alipay".equals(call.param("thirdpayType"))) {
                String order = "out_trade_no=\"" + id + "\"&subject=\"汽车票\"&body=\"" + info.getString("fromStation") + "-"
                        + info.getString("toStation") + " " + info.getString("flightDate") + " " + info.getString("flightTime")
                        + "\"&total_fee=\"" + o.getString("orderAmount") + "\"&it_b_pay=\"" + minutes + "m\"";
                return new JSONObject().put("returnStr", order + "&sign=\"" + StubServer.sign(order) + "\"");
            }
            if ("wechat".equals(call.param("thirdpayType"))) {
                JSONObject req = new JSONObject().put("appid", WX_APP_ID).put("partnerid", WX_PARTNER_ID)
                        .put("prepayid", "wx" + System.currentTimeMillis() + id).put("package", "Sign=WXPay")
                        .put("noncestr", StubServer.md5(id + System.nanoTime()).substring(0, 16))
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return new JSONObject().put("returnStr", req.put("sign", StubServer.signature(req)));
            }
            throw new StubServer.Refusal("E203", "不支持的支付方式：" + call.param("thirdpayType"));
        });
    }

    /** The time section key of a bus. */
    private static String section(JSONObject f) {
        int hour = Integer.parseInt(f.optString("flightTime").substring(0, 2));
        return SECTIONS[hour / 6][0];
    }

    /** Whether a bus passes a filter of the request: no keys sent, or its key among them. */
    private static boolean chosen(StubServer.Call call, String filter, String key) {
        return call.param(filter).isEmpty() || Arrays.asList(call.param(filter).split(",")).contains(key);
    }

    private static JSONArray keyValues(Map<String, String> map) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
        }
        return list;
    }

    private static JSONObject pick(JSONObject from, List<String> keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (from.has(key)) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }

    /** The bus named by the request's key parameter (a key of store.flights) in its ticketSys, or a refusal. */
    private static JSONObject flight(StubServer.Call call, String key) throws Exception {
        JSONObject f = call.store.flights.get(call.param(key));
        if (f == null || !f.getString("ticketSys").equals(call.param("ticketSys"))) {
            throw new StubServer.Refusal("E100", "班次不存在");
        }
        return f;
    }

    /** The caller's passenger with this id, or a refusal. */
    private static JSONObject passenger(StubServer.Call call, String id) throws Exception {
        JSONObject p = call.store.passengers.get(id);
        if (p == null || !p.getString("memberId").equals(call.requireMember().getString("memberId"))) {
            throw new StubServer.Refusal("E110", "乘车人不存在");
        }
        return p;
    }

    /** Sets a passenger from the form's fields; children may go half price, adults may take a child. */
    private static void fill(StubServer.Call call, JSONObject p) throws Exception {
        String name = call.param("passengerName"), certNo = call.param("passengerCertNo");
        String typeName = null;
        JSONArray types = call.store.seed.getJSONObject("options").getJSONArray("certType");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("key").equals(call.param("passengerCertType"))) {
                typeName = types.getJSONObject(i).getString("value");
            }
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(call.param("passengerDateOfBirth"));
        } catch (Exception e) {
            birthday = null;
        }
        if (name.isEmpty() || typeName == null || certNo.isEmpty() || birthday == null || !birthday.isBefore(LocalDate.now())) {
            throw new StubServer.Refusal("E111", "乘车人信息不完整");
        }
        for (JSONObject other : call.store.passengers.values()) {
            if (other != p && other.getString("memberId").equals(p.getString("memberId")) && other.optString("realCertNo").equals(certNo)) {
                throw new StubServer.Refusal("E112", "该证件号的乘车人已存在");
            }
        }
        int age = Period.between(birthday, LocalDate.now()).getYears();
        p.put("name", name).put("certType", call.param("passengerCertType")).put("certTypeName", typeName)
                .put("certNo", certNo).put("realCertNo", certNo).put("gender", "1".equals(call.param("passengerSex")) ? "1" : "2")
                .put("birthday", birthday.toString()).put("isEnableHalfPrice", age < 14 ? "Y" : "N")
                .put("isEnableWithKid", age >= 18 ? "N" : "Y");
    }

    /** The insurance of one ticket: 0, or the price of the trip's insurance type it names. */
    private static BigDecimal insurance(JSONObject f, JSONObject d) throws Exception {
        if (!"1".equals(d.optString("insuCount"))) {
            return BigDecimal.ZERO.setScale(2);
        }
        JSONArray list = "Y".equals(f.optString("isWithInsu")) ? f.optJSONArray("orderInsuList") : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString("insuType").equals(d.optString("insuType"))) {
                return money(list.getJSONObject(i).getString("insuPrice"));
            }
        }
        throw new StubServer.Refusal("E106", "该班次不提供此保险");
    }

    /** Seat numbers held by the bus's unpaid and paid tickets. */
    private static List<String> soldSeats(Store store, String flightId) throws Exception {
        List<String> seats = new ArrayList<>();
        for (JSONObject o : store.orders.values()) {
            for (JSONObject t : OrderServices.tickets(o)) {
                if (t.getString("flightActualPriceId").equals(flightId) && !t.optString("seatNo").isEmpty()
                        && ("0".equals(t.optString("ticketStatus")) || "1".equals(t.optString("ticketStatus")))) {
                    seats.add(t.getString("seatNo"));
                }
            }
        }
        return seats;
    }

    /** seatNoMap "1-45": the bus's seat numbers. */
    private static boolean seatExists(JSONObject f, String seat) {
        try {
            String[] range = f.optString("seatNoMap").split("-");
            int no = Integer.parseInt(seat);
            return no >= Integer.parseInt(range[0]) && no <= Integer.parseInt(range[1]);
        } catch (Exception e) {
            return false;
        }
    }
}
