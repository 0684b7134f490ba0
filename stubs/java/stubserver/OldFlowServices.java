// The app's server stand-in: signed-URL services of the earlier order flow (BuyTicketActivity,
// MyReceiversListActivity, ModifyPWActivity, ModifyUserActivity). Receivers are the member's saved
// passengers; old-flow orders go into the same order store as ticketOrder.add.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class OldFlowServices {

    static void register(StubServer s) {
        // flightOnlineDetailId (a timetable key), memberId -> the order form's defaults, with the
        // member's default receiver (the first saved passenger) when there is one.
        s.signed("orderApp/getPreOrder", call -> {
            call.checkSignature();
            JSONObject member = member(call);
            JSONObject f = flight(call);
            JSONObject o = new JSONObject(call.store.seed.getJSONObject("oldFlow").toString());
            int limit = Math.min(o.getInt("limitCount"), Integer.parseInt(f.optString("remainCount", "0")));
            o.put("limitCount", String.valueOf(limit));
            o.put("insuranceTypeList", o.getJSONArray("insuranceTypeList").toString());
            o.put("flightOnlineDetailId", f.getString("flightActualPriceId")).put("flightNo", f.optString("flightNo"))
                    .put("flightDate", f.optString("flightDate")).put("flightTime", f.optString("flightTime"))
                    .put("fromRegionName", f.optString("fromRegionName")).put("stationId", f.optString("fromStationId"))
                    .put("stationName", f.optString("fromStationName")).put("stationAddress", f.optString("fromStationAddr"))
                    .put("arriveProvinceName", f.optString("toProvName")).put("arriveRegionName", f.optString("toRegionName"))
                    .put("piaoPrice", f.optString("price")).put("price", f.optString("price"))
                    .put("halfPrice", f.optString("halfPrice")).put("piaoAmount", f.optString("price"))
                    .put("agentFee", f.optString("serviceFee")).put("lastCount", f.optString("remainCount"))
                    .put("fromSystem", f.optString("ticketSys"))
                    .put("email", member.optString("email")).put("mobilePhone", member.optString("phoneNumber"));
            List<JSONObject> receivers = receivers(call.store, member);
            if (!receivers.isEmpty()) {
                JSONObject r = receivers.get(0);
                for (String key : new String[]{"memberReceiverId", "receiverName", "sex", "idCardType", "idCardNo", "address"}) {
                    o.put(key, r.getString(key));
                }
                o.put("receiverMobilePhone", r.getString("mobilePhone"));
            }
            return o;
        });

        // The form's order, express or to the station: one full-price ticket per passenger of
        // insuranceList ("name,idCardType,idCardNo" joined by ";"), the first childCount with a child.
        s.signed("orderApp/addOrder", call -> {
            call.checkSignature();
            JSONObject member = member(call);
            JSONObject f = flight(call);
            if ("toStation".equals(call.param("takePiaoType")) && !call.param("flightDate").equals(f.optString("flightDate"))) {
                throw new StubServer.Refusal("false", "班次日期不符");
            }
            String[] people = call.param("insuranceList").isEmpty() ? new String[0] : call.param("insuranceList").split(";");
            if (people.length == 0 || people.length != Integer.parseInt(call.param("piaoCount"))) {
                throw new StubServer.Refusal("false", "乘车人数与购票张数不符");
            }
            JSONObject config = call.store.seed.getJSONObject("oldFlow");
            String insu = "0";
            if (Integer.parseInt(call.param("insuranceCount")) > 0) {
                insu = config.getString("insuranceFee");
                JSONArray types = config.getJSONArray("insuranceTypeList");
                for (int i = 0; i < types.length(); i++) {
                    if (types.getJSONObject(i).getString("insuranceType").equals(call.param("insuranceType"))) {
                        insu = types.getJSONObject(i).getString("insurancePrice");
                    }
                }
            }
            int kids = Integer.parseInt(call.param("childCount"));
            List<JSONObject> tickets = new ArrayList<>();
            for (int i = 0; i < people.length; i++) {
                String[] p = people[i].split(",", -1);
                tickets.add(new JSONObject().put("passengerName", p[0]).put("passengerCertTypeName", p[1])
                        .put("passengerCertNo", p[2]).put("seatNo", "").put("ticketType", "F").put("insuAmount", insu)
                        .put("isWithKid", i < kids ? "Y" : "N").put("kidName", ""));
            }
            JSONObject order = OrderServices.createOrder(call.store, member.getString("memberId"),
                    f.getString("flightActualPriceId"), tickets, "A");
            call.msg = "下单成功";
            return new JSONObject().put("orderRecId", order.getString("ticketOrderId"));
        });

        // memberId -> {receiverList: the member's saved passengers as receivers}.
        s.signed("memberApp/getReceiverList", call -> {
            call.checkSignature();
            return new JSONObject().put("receiverList", new JSONArray(receivers(call.store, member(call))));
        });

        // memberReceiverId -> the saved passenger is removed.
        s.signed("memberApp/delReceiver", call -> {
            call.checkSignature();
            synchronized (call.store) {
                if (call.store.passengers.remove(call.param("memberReceiverId")) == null) {
                    throw new StubServer.Refusal("false", "乘车人不存在");
                }
            }
            call.msg = "删除成功";
            return null;
        });

        // loginName, oldPassword, password (both upper-case MD5): the member's password becomes the new
        // MD5 form, which loginMember also accepts for the plain password.
        s.signed("memberApp/updPwdByOldPwd", call -> {
            call.checkSignature();
            synchronized (call.store) {
                JSONObject m = call.store.memberByLogin(call.param("loginName"));
                if (m == null) {
                    throw new StubServer.Refusal("false", "用户不存在");
                }
                String old = m.getString("password");
                if (!call.param("oldPassword").equals(old) && !call.param("oldPassword").equals(StubServer.md5(old).toUpperCase())) {
                    throw new StubServer.Refusal("false", "旧密码错误");
                }
                m.put("password", call.param("password"));
            }
            call.msg = "密码修改成功";
            return null;
        });

        // memberId, loginName, userName, email -> the member's userName and email are changed.
        s.signed("memberApp/updMember", call -> {
            call.checkSignature();
            JSONObject member = member(call);
            synchronized (call.store) {
                member.put("userName", call.param("userName")).put("email", call.param("email"));
            }
            call.msg = "修改成功";
            return new JSONObject().put("userName", member.getString("userName")).put("email", member.getString("email"));
        });
    }

    /** Signed URL: the member of the memberId parameter, or a refusal. */
    static JSONObject member(StubServer.Call call) throws StubServer.Refusal {
        if (call.member == null) {
            throw new StubServer.Refusal("false", "会员不存在，请重新登录");
        }
        return call.member;
    }

    private static JSONObject flight(StubServer.Call call) throws StubServer.Refusal {
        JSONObject f = call.store.flights.get(call.param("flightOnlineDetailId"));
        if (f == null) {
            throw new StubServer.Refusal("false", "班次不存在");
        }
        return f;
    }

    /** The member's saved passengers with ReceiverModel's field names; the first is the default. */
    private static List<JSONObject> receivers(Store store, JSONObject member) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        synchronized (store) {
            for (JSONObject p : store.passengers.values()) {
                if (p.optString("memberId").equals(member.getString("memberId"))) {
                    String certNo = p.optString("realCertNo", p.optString("certNo"));
                    list.add(new JSONObject().put("memberReceiverId", p.getString("id"))
                            .put("receiverName", p.optString("name")).put("sex", "2".equals(p.optString("gender")) ? "女" : "男")
                            .put("idCardType", p.optString("certTypeName")).put("idCardNo", certNo)
                            .put("mobilePhone", p.optString("mobilePhone")).put("address", p.optString("address"))
                            .put("isDefault", list.isEmpty() ? "Y" : "N")
                            .put("urlStr", p.optString("name") + "," + p.optString("certTypeName") + "," + certNo));
                }
            }
        }
        return list;
    }
}
