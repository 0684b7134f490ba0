// The app's server stand-in: the orders of tab 2 (ticketOrder.getTicketOrder, cancelTicketOrder,
// getTicketOrderById, getRefundPreInfo, refundTicket) and createOrder, through which the booking
// services make every order. An order is kept with the field names MyOrderModel reads, its tickets
// (ticketOrderDetailList) with those of OrderDetailModel; refresh() derives names and flags.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderServices {

    /** An unpaid order is kept this long, then cancelled and its seats given back. */
    static final long PAY_MILLIS = 15 * 60 * 1000L;
    static final String STATEMENT = "发车前24小时以上退票收取票价5%手续费，发车前2至24小时收取10%，2小时以内收取20%；发车后不能退票；保险费和服务费不退。";
    private static final String[] ORDER_STATUS = {"待支付", "已支付", "已取消", "已退票", "部分退票"};
    private static final String[] TICKET_STATUS = {"待支付", "已出票", "已取消", "已退票"};

    static void register(StubServer s) {
        // {orderListReq: "{ticketType, startDate, endDate}", pageRequest: "{page, size}"} (inner JSON as text).
        s.service("ticketOrder.getTicketOrder", call -> {
            JSONObject member = call.requireMember();
            String type = new JSONObject(call.param("orderListReq")).optString("ticketType");
            JSONObject page = new JSONObject(call.param("pageRequest"));
            int size = Integer.parseInt(page.optString("size", "10"));
            int from = Integer.parseInt(page.optString("page", "0")) * size;
            JSONArray content = new JSONArray();
            synchronized (call.store) {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : call.store.orders.values()) {
                    if (o.getString("memberId").equals(member.getString("memberId"))) {
                        refresh(call.store, o);
                        if (type.equals(listOf(o))) {
                            mine.add(o);
                        }
                    }
                }
                Collections.reverse(mine);
                for (int i = from; i < mine.size() && i < from + size; i++) {
                    JSONObject row = out(mine.get(i));
                    row.remove("ticketOrderDetailList");
                    content.put(row);
                }
            }
            return new JSONObject().put("content", content);
        });

        // {ticketOrderId} -> the order with its tickets.
        s.service("ticketOrder.getTicketOrderById", call -> {
            synchronized (call.store) {
                return out(order(call));
            }
        });

        // {ticketOrderId}: only an unpaid order; its seats go back to the bus.
        s.service("ticketOrder.cancelTicketOrder", call -> {
            synchronized (call.store) {
                JSONObject o = order(call);
                if (!"0".equals(o.getString("ticketOrderStatus"))) {
                    throw new StubServer.Refusal("E201", "该订单不能取消");
                }
                cancel(call.store, o);
                call.msg = "取消成功";
                return new JSONObject();
            }
        });

        // {ticketDetailIds: "id1,id2"} -> the quote: per ticket refundAmount, feeAmount, feeRate; totals.
        s.service("ticketOrder.getRefundPreInfo", call -> {
            synchronized (call.store) {
                JSONObject o = null;
                JSONArray list = new JSONArray();
                BigDecimal refund = BigDecimal.ZERO, fee = BigDecimal.ZERO;
                for (JSONObject t : refundable(call)) {
                    o = call.store.orders.get(t.getString("ticketOrderId"));
                    JSONObject q = quote(new JSONObject(t.toString()));
                    refund = refund.add(new BigDecimal(q.getString("refundAmount")));
                    fee = fee.add(new BigDecimal(q.getString("feeAmount")));
                    list.put(q);
                }
                JSONObject flight = call.store.flights.get(o.getJSONObject("orderDetailInfo").getString("flightPriceId"));
                return new JSONObject().put("ticketOrderId", o.getString("ticketOrderId"))
                        .put("orderTime", o.getString("orderTime"))
                        .put("ticketSys", flight == null ? "" : flight.optString("ticketSys"))
                        .put("totalFeeAmount", fee.toPlainString()).put("totalRefundAmount", refund.toPlainString())
                        .put("statementTxt", STATEMENT).put("ticketOrderDetailList", list);
            }
        });

        // {ticketDetailIds}: refunds those tickets at the quoted amounts; seats go back to the bus.
        s.service("ticketOrder.refundTicket", call -> {
            synchronized (call.store) {
                for (JSONObject t : refundable(call)) {
                    quote(t).put("ticketStatus", "3");
                    giveSeats(call.store, t.getString("flightActualPriceId"), 1);
                    refresh(call.store, call.store.orders.get(t.getString("ticketOrderId")));
                }
                call.msg = "退票成功";
                return new JSONObject();
            }
        });
    }

    /** Makes an unpaid order of the member on the bus flightId (a key of store.flights), taking its seats. */
    public static JSONObject createOrder(Store store, String memberId, String flightId,
                                         List<JSONObject> tickets, String terminalType) throws Exception {
        synchronized (store) {
            JSONObject f = store.flights.get(flightId);
            if (f == null) {
                throw new StubServer.Refusal("E100", "班次不存在");
            }
            int remain = Integer.parseInt(f.optString("remainCount", "0"));
            if (remain < tickets.size()) {
                throw new StubServer.Refusal("E101", "余票不足");
            }
            f.put("remainCount", String.valueOf(remain - tickets.size()));
            String id = store.nextId("T");
            LocalDateTime now = LocalDateTime.now();
            BigDecimal ticketSum = BigDecimal.ZERO, insuSum = BigDecimal.ZERO, feeSum = BigDecimal.ZERO;
            int half = 0, kids = 0, insured = 0;
            StringBuilder names = new StringBuilder();
            JSONArray list = new JSONArray();
            for (int i = 0; i < tickets.size(); i++) {
                JSONObject in = tickets.get(i);
                boolean isHalf = "H".equals(in.optString("ticketType"));
                boolean kid = "Y".equals(in.optString("isWithKid"));
                BigDecimal price = money(f.optString(isHalf ? "halfPrice" : "price"));
                BigDecimal insu = money(in.optString("insuAmount"));
                BigDecimal fee = money(f.optString("serviceFee"));
                ticketSum = ticketSum.add(price);
                insuSum = insuSum.add(insu);
                feeSum = feeSum.add(fee);
                half += isHalf ? 1 : 0;
                kids += kid ? 1 : 0;
                insured += insu.signum() > 0 ? 1 : 0;
                names.append(i > 0 ? "," : "").append(in.optString("passengerName"));
                list.put(new JSONObject().put("ticketOrderDetailId", id + "-" + (i + 1)).put("ticketOrderId", id)
                        .put("flightActualPriceId", flightId)
                        .put("fromStationName", f.optString("fromStationName")).put("toRegionName", f.optString("toRegionName"))
                        .put("flightDate", f.optString("flightDate")).put("flightTime", f.optString("flightTime"))
                        .put("fromStationAddr", f.optString("fromStationAddr")).put("ticketCheckinName", f.optString("checkIn"))
                        .put("passengerName", in.optString("passengerName"))
                        .put("passengerCertTypeName", in.optString("passengerCertTypeName"))
                        .put("passengerCertNo", in.optString("passengerCertNo")).put("seatNo", in.optString("seatNo"))
                        .put("ticketType", isHalf ? "H" : "F").put("ticketPrice", price.toPlainString())
                        .put("insuAmount", insu.toPlainString()).put("serviceFee", fee.toPlainString())
                        .put("isWithKid", kid ? "Y" : "N").put("kidName", in.optString("kidName"))
                        .put("ticketStatus", "0"));
            }
            JSONObject info = new JSONObject().put("flightPriceId", flightId)
                    .put("fromStation", f.optString("fromStationName")).put("toStation", f.optString("toRegionName"))
                    .put("flightDate", f.optString("flightDate")).put("flightTime", f.optString("flightTime"))
                    .put("checkIn", f.optString("checkIn")).put("lineMileage", f.optString("lineMileage"))
                    .put("passengerInfo", names.toString()).put("aboardAddr", f.optString("fromStationAddr"));
            JSONObject o = new JSONObject().put("ticketOrderId", id).put("memberId", memberId)
                    .put("orderTime", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                    .put("orderDate", now.toLocalDate().toString()).put("terminalType", terminalType)
                    .put("ticketCount", String.valueOf(tickets.size()))
                    .put("ticketFullCount", String.valueOf(tickets.size() - half))
                    .put("ticketHalfCount", String.valueOf(half)).put("kidCount", String.valueOf(kids))
                    .put("ticketAmount", ticketSum.toPlainString()).put("insuCount", String.valueOf(insured))
                    .put("insuAmount", insuSum.toPlainString()).put("serviceFeeAmount", feeSum.toPlainString())
                    .put("orderAmount", ticketSum.add(insuSum).add(feeSum).toPlainString())
                    .put("ticketOrderStatus", "0")
                    .put("payExpiryTime", String.valueOf(System.currentTimeMillis() + PAY_MILLIS))
                    .put("orderDetailInfo", info).put("ticketOrderDetailList", list);
            o.put("createDate", o.getString("orderTime"));
            store.orders.put(id, o);
            refresh(store, o);
            return o;
        }
    }

    /** Marks an unpaid order paid (the pay stand-ins never do; tests call this). */
    public static void markPaid(Store store, String ticketOrderId) throws Exception {
        synchronized (store) {
            JSONObject o = store.orders.get(ticketOrderId);
            o.put("ticketOrderStatus", "1");
            for (JSONObject t : tickets(o)) {
                t.put("ticketStatus", "1");
            }
            refresh(store, o);
        }
    }

    /** The caller's order named by ticketOrderId, brought up to date. */
    static JSONObject order(StubServer.Call call) throws Exception {
        JSONObject member = call.requireMember();
        JSONObject o = call.store.orders.get(call.param("ticketOrderId"));
        if (o == null || !o.getString("memberId").equals(member.getString("memberId"))) {
            throw new StubServer.Refusal("E200", "订单不存在");
        }
        refresh(call.store, o);
        return o;
    }

    /** The caller's tickets named in ticketDetailIds; each must be paid and before departure. */
    private static List<JSONObject> refundable(StubServer.Call call) throws Exception {
        JSONObject member = call.requireMember();
        List<JSONObject> chosen = new ArrayList<>();
        for (String id : call.param("ticketDetailIds").split(",")) {
            JSONObject o = call.store.orders.get(id.substring(0, Math.max(0, id.lastIndexOf('-'))));
            JSONObject t = null;
            if (o != null && o.getString("memberId").equals(member.getString("memberId"))) {
                refresh(call.store, o);
                for (JSONObject each : tickets(o)) {
                    t = each.getString("ticketOrderDetailId").equals(id) ? each : t;
                }
            }
            if (t == null) {
                throw new StubServer.Refusal("E300", "车票不存在");
            }
            if (!"1".equals(t.getString("ticketStatus"))) {
                throw new StubServer.Refusal("E301", "车票" + t.getString("ticketStatusName") + "，不能退票");
            }
            if (!"Y".equals(t.getString("isEnableRefundTicket"))) {
                throw new StubServer.Refusal("E302", "班次已发车，不能退票");
            }
            chosen.add(t);
        }
        return chosen;
    }

    /** Puts the fee of the rule (by the time left to departure) and the refund amount on the ticket. */
    private static JSONObject quote(JSONObject t) throws Exception {
        long left = departure(t) - System.currentTimeMillis();
        int rate = left >= 24 * 3600_000L ? 5 : left >= 2 * 3600_000L ? 10 : 20;
        BigDecimal price = money(t.getString("ticketPrice"));
        BigDecimal fee = price.multiply(BigDecimal.valueOf(rate)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return t.put("feeRate", rate + "%").put("feeAmount", fee.toPlainString())
                .put("refundAmount", price.subtract(fee).toPlainString());
    }

    /** Status names and the isEnable flags from the stored statuses and the clock; expires unpaid orders. */
    static void refresh(Store store, JSONObject o) throws Exception {
        String st = o.getString("ticketOrderStatus");
        if ("0".equals(st) && System.currentTimeMillis() > Long.parseLong(o.getString("payExpiryTime"))) {
            cancel(store, o);
            return;
        }
        int refunded = 0, open = 0;
        for (JSONObject t : tickets(o)) {
            String ts = t.getString("ticketStatus");
            JSONObject flight = store.flights.get(t.getString("flightActualPriceId"));
            boolean ok = "1".equals(ts) && System.currentTimeMillis() < departure(t)
                    && (flight == null || !"N".equals(flight.optString("isEnableRefundTicket")));
            t.put("ticketStatusName", TICKET_STATUS[Integer.parseInt(ts)]).put("isEnableRefundTicket", ok ? "Y" : "N");
            refunded += "3".equals(ts) ? 1 : 0;
            open += ok ? 1 : 0;
        }
        if (!"0".equals(st) && !"2".equals(st)) {
            st = refunded == 0 ? "1" : refunded == tickets(o).size() ? "3" : "4";
        }
        o.put("ticketOrderStatus", st).put("ticketOrderStatusName", ORDER_STATUS[Integer.parseInt(st)])
                .put("isEnablePay", "0".equals(st) ? "Y" : "N").put("isEnableCancelTicket", "0".equals(st) ? "Y" : "N")
                .put("isEnableDoDetail", open > 0 ? "Y" : "N");
    }

    /** Which list an order is in: unpaid, nontrip (paid, not yet left) or his. */
    private static String listOf(JSONObject o) throws Exception {
        String st = o.getString("ticketOrderStatus");
        if ("0".equals(st)) {
            return "unpaid";
        }
        boolean ahead = System.currentTimeMillis() < departure(tickets(o).get(0));
        return ("1".equals(st) || "4".equals(st)) && ahead ? "nontrip" : "his";
    }

    private static void cancel(Store store, JSONObject o) throws Exception {
        o.put("ticketOrderStatus", "2");
        for (JSONObject t : tickets(o)) {
            t.put("ticketStatus", "2");
        }
        giveSeats(store, o.getJSONObject("orderDetailInfo").getString("flightPriceId"), tickets(o).size());
        refresh(store, o);
    }

    private static void giveSeats(Store store, String flightId, int n) throws Exception {
        JSONObject f = store.flights.get(flightId);
        if (f != null) {
            f.put("remainCount", String.valueOf(Integer.parseInt(f.optString("remainCount", "0")) + n));
        }
    }

    static List<JSONObject> tickets(JSONObject o) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.getJSONArray("ticketOrderDetailList");
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private static long departure(JSONObject t) throws Exception {
        return LocalDateTime.parse(t.getString("flightDate") + "T" + t.getString("flightTime"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Amount text as a 2-decimal number; unreadable text counts as 0.00. */
    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    /** An order as sent: everything but the owner. */
    private static JSONObject out(JSONObject o) throws Exception {
        JSONObject copy = new JSONObject(o.toString());
        copy.remove("memberId");
        return copy;
    }
}
