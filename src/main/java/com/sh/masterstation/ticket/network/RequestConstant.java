/*
 * Builds the complete request URLs, as strings, for the ticket app's server calls: app version,
 * order changes and payment, member accounts, receivers, consultations, flight lists and H5 pages,
 * plus a check of the plain-text success reply. Most builders follow one sequence: take one
 * timestamp from DateFormatUtils, join key=value pairs with raw values in alphabetical key order
 * ending in timestamp, sign that string with SignUtil.sign, then rebuild the query with
 * EncoderUtil applied to values that may hold free text and append the signature. The class holds
 * no state; each call reads only its arguments, the clock and Config.DOMAIN, and none sends the
 * request itself.
 */
package com.sh.masterstation.ticket.network;

import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.BusModel;
import com.sh.masterstation.ticket.util.DateFormatUtils;
import com.sh.masterstation.ticket.util.EncoderUtil;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.SignUtil;
import com.sh.masterstation.ticket.util.StringUtils;

/**
 * 请求连接
 */
public class RequestConstant {

    /**
     * Treats a reply as success only when its whole text, lowercased, equals "success". For
     * example, "SUCCESS" and "Success" return true, while "success " with a trailing space or "ok"
     * return false.
     */
    public static boolean isResponseSuccess(String res) {
        if (!StringUtils.isNull(res)) {
            // The StringUtils.isNull guard above runs first, so toLowerCase is never called on a
            // null reply; whatever isNull rejects falls through to false.
            if ("success".equals(res.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询应用版本号
     */
    public static final String getQueryAndriodVersion(String version) {
        String timestamp = DateFormatUtils.getDateStr();
        String verParam = "version=" + version + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        verParam = "version=" + EncoderUtil.encode(version);
        return Config.DOMAIN + "ticketApp/queryAndriodVersion?" + verParam;
    }

    /**
     * 標註已支付
     */
    public static final String getPayedUri(String orderRecId, String thirdPayTotalFee) {
        // The timestamp is read once and reused in both the signed text and the URL. A second
        // getDateStr call could return a different value, and the sent timestamp would then not
        // match the signed one.
        String timestamp = DateFormatUtils.getDateStr();
        // Pairs are signed in alphabetical key order: orderRecId, thirdPayTotalFee, timestamp. Any
        // parameter added later should keep that order in the signed string.
        String verParam = "orderRecId=" + orderRecId + "&thirdPayTotalFee=" + thirdPayTotalFee + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        // No value here goes through EncoderUtil, so the query sent is the signed text plus the
        // signature. This relies on the id and fee being free of characters such as '&' or '='.
        String updParam = "orderRecId=" + orderRecId + "&thirdPayTotalFee=" + thirdPayTotalFee +
                "&timestamp=" + timestamp + "&signature=" + signature;

        return Config.DOMAIN + "orderApp/updateOrderPayed?" + updParam;
    }

    /**
     * 改签
     */
    public static final String getUpdateOrderChangeUri(String flightDate, String flightTime, String memberId,
                                                       String orderRecId) {
        String timestamp = DateFormatUtils.getDateStr();
        // The literal operateName=change sits between memberId and orderRecId, which keeps the
        // signed keys in alphabetical order. The updateOrder path is shared with refund and
        // cancel, and this value is what separates them.
        String verParam = "flightDate=" + flightDate + "&flightTime=" + flightTime + "&memberId=" + memberId +
                "&operateName=" + "change" + "&orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        // The URL repeats the signed pairs without encoding, then appends the signature as the
        // last parameter.
        String updParam = "flightDate=" + flightDate + "&flightTime=" + flightTime + "&memberId=" + memberId +
                "&operateName=" + "change" + "&orderRecId=" + orderRecId + "&timestamp=" + timestamp +
                "&signature=" + signature;

        return Config.DOMAIN + "orderApp/updateOrder?" + updParam;
    }

    /**
     * 退票
     */
    public static final String getUpdateOrderRefundUri(String memberId, String orderRecId,
                                                       String refundFeeFactor, String refundPiaoCount,
                                                       String refundPiaoFeeAmount,
                                                       String refundPiaoSingleFee) {
        String timestamp = DateFormatUtils.getDateStr();
        // Refund uses the same updateOrder path with operateName=refund. The four refund values
        // are signed in alphabetical order (refundFeeFactor, refundPiaoCount, refundPiaoFeeAmount,
        // refundPiaoSingleFee) before timestamp.
        String verParam = "memberId=" + memberId + "&operateName=" + "refund" + "&orderRecId=" + orderRecId +
                "&refundFeeFactor=" + refundFeeFactor + "&refundPiaoCount=" + refundPiaoCount +
                "&refundPiaoFeeAmount=" + refundPiaoFeeAmount + "&refundPiaoSingleFee=" + refundPiaoSingleFee +
                "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        // The sent query equals the signed text plus the signature, so each refund value reaches
        // the server exactly as passed in.
        String updParam = "memberId=" + memberId + "&operateName=" + "refund" + "&orderRecId=" + orderRecId +
                "&refundFeeFactor=" + refundFeeFactor + "&refundPiaoCount=" + refundPiaoCount +
                "&refundPiaoFeeAmount=" + refundPiaoFeeAmount + "&refundPiaoSingleFee=" + refundPiaoSingleFee +
                "&timestamp=" + timestamp +
                "&signature=" + signature;

        return Config.DOMAIN + "orderApp/updateOrder?" + updParam;
    }

    /**
     * 撤单
     */
    public static final String getUpdateOrderCancelUri(String memberId, String orderRecId) {
        String timestamp = DateFormatUtils.getDateStr();
        // Cancel needs only memberId and orderRecId, with operateName=cancel placed between them
        // in alphabetical order.
        String verParam = "memberId=" + memberId + "&operateName=" + "cancel" + "&orderRecId=" + orderRecId
                + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        String updParam = "memberId=" + memberId + "&operateName=" + "cancel" + "&orderRecId=" + orderRecId
                + "&timestamp=" + timestamp + "&signature=" + signature;

        return Config.DOMAIN + "orderApp/updateOrder?" + updParam;
    }

    /**
     * 提交咨询
     */
    public static final String getAddConsultUri(String memberId, String question, String userName) {
        String timestamp = DateFormatUtils.getDateStr();
        // The question and userName are signed raw, before encoding. The signature therefore
        // covers the text the user typed, not its encoded form.
        String verParam = "memberId=" + memberId + "&question=" + question +
                "&timestamp=" + timestamp + "&userName=" + userName;
        String signature = SignUtil.sign(verParam);

        // Only question and userName are encoded for the URL, since they may carry spaces, '&' or
        // non-ASCII text; memberId and timestamp are sent as they are. The signature from the raw
        // string is appended after all pairs.
        verParam = "memberId=" + memberId + "&question=" + EncoderUtil.encode(question) +
                "&timestamp=" + timestamp + "&userName=" + EncoderUtil.encode(userName);
        return Config.DOMAIN + "memberApp/addComm?" + verParam + "&signature=" + signature;
    }

    /**
     * 咨询列表
     */
    public static final String getConsultUri() {
        // Returns a fixed path with no timestamp or signature, so repeated calls give the same
        // URL.
        return Config.DOMAIN + "memberService/consult";
    }

    /**
     * 我的咨询
     */
    public static final String getNewConsultUri(String memberId) {
        String timestamp = DateFormatUtils.getDateStr();
        String verParam = "memberId=" + memberId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        // The signed text goes into the URL unchanged, and the signature is appended.
        return Config.DOMAIN + "h5/memberConsultFromApp?" + verParam + "&signature=" + signature;
    }

    /**
     * 更新会员
     */
    public static final String getUpdMemberUri(String memberId, String loginName, String userName,
                                               String email) {
        String timestamp = DateFormatUtils.getDateStr();
        // Signed order is email, loginName, memberId, timestamp, userName. That is alphabetical,
        // so timestamp sits in the middle here and not at the end.
        String verParam = "email=" + email + "&loginName=" + loginName + "&memberId=" + memberId
                + "&timestamp=" + timestamp + "&userName=" + userName;
        String signature = SignUtil.sign(verParam);

        // email, loginName and userName are encoded in the URL, while memberId and timestamp stay
        // raw. The pair order matches the signed text.
        verParam = "email=" + EncoderUtil.encode(email) + "&loginName=" + EncoderUtil.encode(loginName)
                + "&memberId=" + memberId + "&timestamp=" + timestamp + "&userName=" + EncoderUtil.encode(userName);
        return Config.DOMAIN + "memberApp/updMember?" + verParam + "&signature=" + signature;
    }

    /**
     * 更新密码
     */
    public static final String getUpdPwdByOldPwdUri(String loginName, String oldPassword, String password) {
        String timestamp = DateFormatUtils.getDateStr();
        // Both passwords are signed in plain form. The encoded copies built next are used only in
        // the URL.
        String verParam = "loginName=" + loginName + "&oldPassword=" + oldPassword +
                "&password=" + password + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);

        // All three account values are encoded for transport. The timestamp is the same one that
        // was signed, so the two strings differ only in encoding.
        verParam = "loginName=" + EncoderUtil.encode(loginName) + "&oldPassword=" + EncoderUtil.encode(oldPassword) +
                "&password=" + EncoderUtil.encode(password) + "&timestamp=" + timestamp;
        return Config.DOMAIN + "memberApp/updPwdByOldPwd?" + verParam + "&signature=" + signature;
    }

    /**
     * 我的订单列表
     */
    public static final String getMyOrderListUri(String memberId, String orderStatType) {
        String timestamp = DateFormatUtils.getDateStr();
        // orderStatType is signed and sent raw between memberId and timestamp.
        String verParam = "memberId=" + memberId + "&orderStatType=" + orderStatType + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "orderApp/getMyOrderList?" + verParam + "&signature=" + signature;
    }

    /**
     * 订单详情
     */
    public static final String getOrderDetailUri(String orderRecId, String operateName) {
        // These start empty and stay empty when operateName matches none of the branches below.
        String verParam = "";
        String timestamp = DateFormatUtils.getDateStr();
        String signature = "";
        // A null operateName and "cancel" give the same query, with no operateName pair; only
        // orderRecId and timestamp are signed.
        if (StringUtils.isNull(operateName) || "cancel".equals(operateName)) {
            signature = SignUtil.sign("orderRecId=" + orderRecId + "&timestamp=" + timestamp);
            verParam = "orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        } else if ("pay".equals(operateName)) {
            // For pay, change and refund the operateName pair comes first, since "operateName"
            // sorts before "orderRecId". In each branch the signed text and verParam are built
            // from the same literal pieces.
            signature = SignUtil.sign("operateName=" + "pay" + "&orderRecId=" + orderRecId + "&timestamp=" + timestamp);
            verParam = "operateName=" + "pay" + "&orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        } else if ("change".equals(operateName)) {
            signature = SignUtil.sign("operateName=" + "change" + "&orderRecId=" + orderRecId + "&timestamp=" +
                    timestamp);
            verParam = "operateName=" + "change" + "&orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        } else if ("refund".equals(operateName)) {
            signature = SignUtil.sign("operateName=" + "refund" + "&orderRecId=" + orderRecId + "&timestamp=" +
                    timestamp);
            verParam = "operateName=" + "refund" + "&orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        }

        // With an unmatched operateName, such as "view", verParam and signature are both still
        // empty here, so the query becomes "?&signature=" with nothing else.
        verParam = verParam + "&signature=" + signature;
        return Config.DOMAIN + "orderApp/getOrderDetail?" + verParam;
    }

    /**
     * 快递取票下单
     */
    public static final String getAddOrderExpressUri(String address, String arriveRegionName, String childCount,
                                                     String email,
                                                     String expressDateInfo, String expressFee,
                                                     String flightLineIndex, String flightNo,
                                                     String flightOnlineDetailId, String flightTime, String fromCity,
                                                     String fromSystem, String halfPrice, String idCardNo,
                                                     String idCardType, String insuranceAmount,
                                                     String insuranceCount, String insuranceList,
                                                     String insuranceType, String isExpressBill,
                                                     String lastCount, String loginName, String memberId,
                                                     String memberReceiverId, String mobilePhone,
                                                     String orderAmount, String piaoAmount, String piaoCount,
                                                     String price, String receiverMobilePhone, String receiverName,
                                                     String takePiaoType) {
        String timestamp = DateFormatUtils.getDateStr();
        // Signed keys run alphabetically from address to takePiaoType, followed by timestamp.
        // takePiaoType is always the literal express, and childCount is signed in its sorted
        // place, right after address.
        String verParam = "address=" + address +
                "&childCount=" + childCount +
                "&email=" + email +
                "&expressDateInfo=" + expressDateInfo +
                "&expressFee=" + expressFee +
                "&flightOnlineDetailId=" + flightOnlineDetailId +
                "&fromSystem=" + fromSystem +
                "&idCardNo=" + idCardNo +
                "&idCardType=" + idCardType +
                "&insuranceAmount=" + insuranceAmount +
                "&insuranceCount=" + insuranceCount +
                "&insuranceList=" + insuranceList +
                "&insuranceType=" + insuranceType +
                "&isExpressBill=" + isExpressBill +
                "&loginName=" + loginName +
                "&memberId=" + memberId +
                "&memberReceiverId=" + memberReceiverId +
                "&mobilePhone=" + mobilePhone +
                "&orderAmount=" + orderAmount +
                "&piaoAmount=" + piaoAmount +
                "&piaoCount=" + piaoCount +
                "&receiverMobilePhone=" + receiverMobilePhone +
                "&receiverName=" + receiverName +
                "&takePiaoType=express&timestamp=" + timestamp;
        LogDebugger.println("signature1 " + verParam);
        String signature = SignUtil.sign(verParam);
        LogDebugger.println("signature2 " + signature);
        // In the URL, childCount is moved after piaoCount and sent unencoded, while every other
        // value goes through EncoderUtil. Only the signed string keeps the alphabetical order; the
        // URL carries the same pairs in a different order.
        verParam = "address=" + EncoderUtil.encode(address) +
                "&email=" + EncoderUtil.encode(email) +
                "&expressDateInfo=" + EncoderUtil.encode(expressDateInfo) +
                "&expressFee=" + EncoderUtil.encode(expressFee) +
                "&flightOnlineDetailId=" + EncoderUtil.encode(flightOnlineDetailId) +
                "&fromSystem=" + EncoderUtil.encode(fromSystem) +
                "&idCardNo=" + EncoderUtil.encode(idCardNo) +
                "&idCardType=" + EncoderUtil.encode(idCardType) +
                "&insuranceAmount=" + EncoderUtil.encode(insuranceAmount) +
                "&insuranceCount=" + EncoderUtil.encode(insuranceCount) +
                "&insuranceList=" + EncoderUtil.encode(insuranceList) +
                "&insuranceType=" + EncoderUtil.encode(insuranceType) +
                "&isExpressBill=" + EncoderUtil.encode(isExpressBill) +
                "&loginName=" + EncoderUtil.encode(loginName) +
                "&memberId=" + EncoderUtil.encode(memberId) +
                "&memberReceiverId=" + EncoderUtil.encode(memberReceiverId) +
                "&mobilePhone=" + EncoderUtil.encode(mobilePhone) +
                "&orderAmount=" + EncoderUtil.encode(orderAmount) +
                "&piaoAmount=" + EncoderUtil.encode(piaoAmount) +
                "&piaoCount=" + EncoderUtil.encode(piaoCount) +
                "&childCount=" + childCount +
                "&receiverMobilePhone=" + EncoderUtil.encode(receiverMobilePhone) +
                "&receiverName=" + EncoderUtil.encode(receiverName) +
                "&takePiaoType=express&timestamp=" + timestamp;
        return Config.DOMAIN + "orderApp/addOrder?" + verParam + "&signature=" + signature;
    }

    /**
     * 到站取票下单
     */
    public static final String getAddOrderToStationUri(String arriveRegionName, String childCount, String email,
                                                       String flightDate, String flightNo,
                                                       String flightOnlineDetailId,
                                                       String flightTime, String fromRegionName, String fromSystem,
                                                       String halfPrice, String idCardNo, String idCardType,
                                                       String insuranceAmount,
                                                       String insuranceCount, String insuranceList,
                                                       String insuranceType, String lastCount,
                                                       String loginName, String memberId, String memberReceiverId,
                                                       String mobilePhone, String orderAmount, String piaoAmount,
                                                       String piaoCount, String price, String receiverMobilePhone,
                                                       String receiverName, String stationName) {
        // The pickup mode is fixed at toStation and appears in both the signed text and the URL.
        String takePiaoType = "toStation";

        String timestamp = DateFormatUtils.getDateStr();
        // Signed order is strictly alphabetical, from arriveRegionName to stationName, then
        // takePiaoType and timestamp. Every parameter of this method is signed, unlike the express
        // builder.
        String verParam = "arriveRegionName=" + arriveRegionName +
                "&childCount=" + childCount +
                "&email=" + email +
                "&flightDate=" + flightDate +
                "&flightNo=" + flightNo +
                "&flightOnlineDetailId=" + flightOnlineDetailId +
                "&flightTime=" + flightTime +
                "&fromRegionName=" + fromRegionName +
                "&fromSystem=" + fromSystem +
                "&halfPrice=" + halfPrice +
                "&idCardNo=" + idCardNo +
                "&idCardType=" + idCardType +
                "&insuranceAmount=" + insuranceAmount +
                "&insuranceCount=" + insuranceCount +
                "&insuranceList=" + insuranceList +
                "&insuranceType=" + insuranceType +
                "&lastCount=" + lastCount +
                "&loginName=" + loginName +
                "&memberId=" + memberId +
                "&memberReceiverId=" + memberReceiverId +
                "&mobilePhone=" + mobilePhone +

                "&orderAmount=" + orderAmount +
                "&piaoAmount=" + piaoAmount +
                "&piaoCount=" + piaoCount +
                "&price=" + price +
                "&receiverMobilePhone=" + receiverMobilePhone +
                "&receiverName=" + receiverName +
                "&stationName=" + stationName +
                "&takePiaoType=" + takePiaoType + "&timestamp=" + timestamp;
        LogDebugger.println("signature1 " + verParam);
        String signature = SignUtil.sign(verParam);
        LogDebugger.println("signature2 " + signature);
        // Only text-like values (regions, flight number and time, email, ids, names, station,
        // insurance list and type) are encoded. Counts, amounts, prices and member ids are sent
        // raw, so they must not contain reserved URL characters.
        verParam = "arriveRegionName=" + EncoderUtil.encode(arriveRegionName) +
                "&childCount=" + childCount +
                "&email=" + EncoderUtil.encode(email) +
                "&flightDate=" + EncoderUtil.encode(flightDate) +
                "&flightNo=" + EncoderUtil.encode(flightNo) +
                "&flightOnlineDetailId=" + flightOnlineDetailId +
                "&flightTime=" + EncoderUtil.encode(flightTime) +
                "&fromRegionName=" + EncoderUtil.encode(fromRegionName) +
                "&fromSystem=" + EncoderUtil.encode(fromSystem) +
                "&halfPrice=" + halfPrice +
                "&idCardNo=" + EncoderUtil.encode(idCardNo) +
                "&idCardType=" + EncoderUtil.encode(idCardType) +
                "&insuranceAmount=" + insuranceAmount +
                "&insuranceCount=" + insuranceCount +
                "&insuranceList=" + EncoderUtil.encode(insuranceList) +
                "&insuranceType=" + EncoderUtil.encode(insuranceType) +
                "&lastCount=" + lastCount +
                "&loginName=" + EncoderUtil.encode(loginName) +
                "&memberId=" + memberId +
                "&memberReceiverId=" + memberReceiverId +
                "&mobilePhone=" + EncoderUtil.encode(mobilePhone) +
                "&orderAmount=" + orderAmount +
                "&piaoAmount=" + piaoAmount +
                "&piaoCount=" + piaoCount +
                "&price=" + price +
                "&receiverMobilePhone=" + receiverMobilePhone +
                "&receiverName=" + EncoderUtil.encode(receiverName) +
                "&stationName=" + EncoderUtil.encode(stationName) +
                "&takePiaoType=" + takePiaoType + "&timestamp=" + timestamp;
        return Config.DOMAIN + "orderApp/addOrder?" + verParam + "&signature=" + signature;
    }

    /**
     * 更新收货人
     */
    public static final String getUpdReceiverUri(String address, String dateOfBirth,
                                                 String idCardNo, String idCardType,
                                                 String isDefault, String memberId,
                                                 String memberReceiverId,
                                                 String mobilePhone, String receiverName,
                                                 String sex) {
        String timestamp = DateFormatUtils.getDateStr();
        // The ten receiver fields plus timestamp are signed raw, from address to sex in
        // alphabetical order.
        String verParam = "address=" + address + "&dateOfBirth=" + dateOfBirth +
                "&idCardNo=" + idCardNo + "&idCardType=" + idCardType + "&isDefault=" + isDefault +
                "&memberId=" + memberId + "&memberReceiverId=" + memberReceiverId +
                "&mobilePhone=" + mobilePhone + "&receiverName=" + receiverName +
                "&sex=" + sex + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);

        // Only address, idCardType, receiverName and sex are encoded. dateOfBirth, idCardNo,
        // mobilePhone and the ids are sent exactly as signed.
        verParam = "address=" + EncoderUtil.encode(address) + "&dateOfBirth=" + dateOfBirth +
                "&idCardNo=" + idCardNo + "&idCardType=" + EncoderUtil.encode(idCardType) +
                "&isDefault=" + isDefault +
                "&memberId=" + memberId + "&memberReceiverId=" + memberReceiverId +
                "&mobilePhone=" + mobilePhone + "&receiverName=" + EncoderUtil.encode
                (receiverName) +
                "&sex=" + EncoderUtil.encode(sex) + "&timestamp=" + timestamp;
        return Config.DOMAIN + "memberApp/updReceiver?" + verParam + "&signature=" + signature;
    }

    /**
     * 添加一个收件人
     */
    public static final String getAddReceiverUri(String address, String dateOfBirth,
                                                 String idCardNo, String idCardType,
                                                 String isDefault, String memberId,
                                                 String mobilePhone, String receiverName,
                                                 String sex) {
        String timestamp = DateFormatUtils.getDateStr();
        // Same layout as the update builder above, but without memberReceiverId, because the
        // server assigns the new receiver's id.
        String verParam = "address=" + address + "&dateOfBirth=" + dateOfBirth +
                "&idCardNo=" + idCardNo + "&idCardType=" + idCardType + "&isDefault=" + isDefault +
                "&memberId=" + memberId + "&mobilePhone=" + mobilePhone + "&receiverName=" +
                receiverName + "&sex=" + sex + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);

        // The encoding choices match getUpdReceiverUri: address, idCardType, receiverName and sex
        // are encoded, and the rest are sent raw.
        verParam = "address=" + EncoderUtil.encode(address) + "&dateOfBirth=" + dateOfBirth +
                "&idCardNo=" + idCardNo + "&idCardType=" + EncoderUtil.encode(idCardType)
                + "&isDefault=" + isDefault +
                "&memberId=" + memberId + "&mobilePhone=" + mobilePhone + "&receiverName=" +
                EncoderUtil.encode(receiverName) +
                "&sex=" + EncoderUtil.encode(sex) + "&timestamp=" + timestamp;
        return Config.DOMAIN + "memberApp/addReceiver?" + verParam + "&signature=" +
                signature;
    }

    /**
     * 删除收件人
     */
    public static final String getDelReceiverUri(String memberReceiverId) {
        String timestamp = DateFormatUtils.getDateStr();
        // A single id plus timestamp, signed and sent unchanged.
        String verParam = "memberReceiverId=" + memberReceiverId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "memberApp/delReceiver?" + verParam + "&signature=" +
                signature;
    }

    /**
     * 查询收件人
     */
    public static final String getReceiverListUri(String memberId) {
        String timestamp = DateFormatUtils.getDateStr();
        // Lists are requested by memberId alone, signed together with the timestamp.
        String verParam = "memberId=" + memberId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "memberApp/getReceiverList?" + verParam + "&signature=" +
                signature;
    }

    /**
     * 预查询的预定
     */
    public static final String getPreOrderUri(BusModel flightModel, String memberId) {
        String timestamp = DateFormatUtils.getDateStr();
        // The value sent as flightOnlineDetailId is read from getFlightActualPriceId on the model.
        // A null model throws a NullPointerException before any URL is built.
        String verParam = "flightOnlineDetailId=" + flightModel.getFlightActualPriceId() + "&memberId=" + memberId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "orderApp/getPreOrder?" + verParam + "&signature=" + signature;
    }

    /**
     * 验证短信验证码后修改密码
     */
    public static final String getUpdPwdByVerifyCodeUri(String loginName, String password,
                                                        String verifyCode) {
        String timestamp = DateFormatUtils.getDateStr();
        // The key "verifyCode" is split across two literals, but the signed text still reads
        // "&verifyCode=", last after timestamp in alphabetical order.
        String verParam = "loginName=" + loginName + "&password=" + password
                + "&timestamp=" + timestamp + "&verifyCode" +
                "=" + verifyCode;
        String signature = SignUtil.sign(verParam);

        // Only the password is encoded in the URL. loginName and verifyCode go out as they were
        // signed.
        verParam = "loginName=" + loginName + "&password=" + EncoderUtil.encode(password)
                + "&timestamp=" + timestamp + "&verifyCode" +
                "=" + verifyCode;
        return Config.DOMAIN + "memberApp/updPwdByVerifyCode?" + verParam + "&signature=" +
                signature;
    }

    /**
     * 忘记密码
     */
    public static final String getForgetPwdUri(String loginName) {
        String timestamp = DateFormatUtils.getDateStr();
        // Only the login name and timestamp are signed; the server carries on from there.
        String verParam = "loginName=" + loginName + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "memberApp/forgetPwd?" + verParam + "&signature=" + signature;
    }

    /**
     * 注册
     */
    public static final String getRigisterUri(String loginName, String userName, String password,
                                              String email) {
        String verParam = "";
        String timestamp = DateFormatUtils.getDateStr();
        String signature = "";
        // The email pair is left out of both the signed text and the URL when StringUtils.isNull
        // accepts the email. An empty email is therefore not sent as "email=".
        if (StringUtils.isNull(email)) {
            verParam = "loginName=" + loginName + "&password=" + password + "&timestamp=" +
                    timestamp + "&userName=" + userName;
            signature = SignUtil.sign(verParam);
            // The URL puts userName before timestamp, while the signed text has timestamp before
            // userName. Only the signed string follows alphabetical order.
            verParam = "loginName=" + EncoderUtil.encode(loginName) + "&password=" + EncoderUtil.encode(password) + "&userName=" +
                    EncoderUtil.encode(userName) + "&timestamp=" + timestamp;
        } else {
            // With an email, the signed text gains email as its first key. The rest of the order
            // is unchanged: loginName, password, timestamp, userName.
            verParam = "email=" + email + "&loginName=" + loginName + "&password=" + password +
                    "&timestamp=" + timestamp + "&userName=" + userName;
            signature = SignUtil.sign(verParam);
            // All four user-entered values are encoded; the timestamp is appended last, as in the
            // branch without an email.
            verParam = "email=" + EncoderUtil.encode(email)
                    + "&loginName=" + EncoderUtil.encode(loginName) + "&password=" + EncoderUtil.encode(password) +
                    "&userName=" + EncoderUtil.encode(userName) + "&timestamp=" + timestamp;
        }
        return Config.DOMAIN + "memberApp/register?" + verParam + "&signature=" + signature;
    }

    /**
     * 登录
     */
    public static final String getLoginUri(String loginName, String password) {
        String timestamp = DateFormatUtils.getDateStr();
        // The plain password is part of the signed text, so the signature matches the raw
        // credentials.
        String verParam = "loginName=" + loginName + "&password=" + password + "&timestamp=" +
                timestamp;
        String signature = SignUtil.sign(verParam);
        // Only the password is encoded for transport; loginName is sent exactly as it was signed.
        verParam = "loginName=" + loginName + "&password=" + EncoderUtil.encode(password) + "&timestamp=" +
                timestamp;
        return Config.DOMAIN + "memberApp/login?" + verParam + "&signature=" + signature;
    }

    /**
     * 车票信息
     */
    public static final String getTicketListUri(String fromRegionName, String arriveRegionName,
                                                String flightDate, String price, String stationId) {
        String verParam = "";
        String timestamp = DateFormatUtils.getDateStr();
        String signature = "";
        // Base pairs come first; the optional price and stationId are added in alphabetical
        // position before timestamp.
        verParam = "arriveRegionName=" + arriveRegionName + "&flightDate=" + flightDate +
                "&fromRegionName=" + fromRegionName;
        // A non-empty price replaces the base string with one that ends in "&price=", so price
        // sits after fromRegionName.
        if (!StringUtils.isNull(price)) {
            verParam = "arriveRegionName=" + arriveRegionName + "&flightDate=" + flightDate +
                    "&fromRegionName=" + fromRegionName + "&price=" + price;
        }
        // Example: with an empty price and stationId "12", the signed text becomes
        // "arriveRegionName=A&flightDate=D&fromRegionName=F&stationId=12&timestamp=T".
        if (!StringUtils.isNull(stationId)) {
            verParam = verParam + "&stationId=" + stationId;
        }
        verParam = verParam + "&timestamp=" + timestamp;

        // Signing happens only after both optional pairs and the timestamp are in place.
        signature = SignUtil.sign(verParam);
        // The rebuilt query starts with its own "?", so the final concatenation adds no separator
        // after getFlightList. The region names are encoded here, while flightDate, price and
        // stationId stay raw.
        verParam = "?arriveRegionName=" + EncoderUtil.encode(arriveRegionName) + "&flightDate=" + flightDate +
                "&fromRegionName=" + EncoderUtil.encode(fromRegionName);
        if (!StringUtils.isNull(price)) {
            verParam = "?arriveRegionName=" + EncoderUtil.encode(arriveRegionName) + "&flightDate=" + flightDate +
                    "&fromRegionName=" + EncoderUtil.encode(fromRegionName) + "&price=" + price;
        }
        if (!StringUtils.isNull(stationId)) {
            verParam = verParam + "&stationId=" + stationId;
        }
        verParam = verParam + "&timestamp=" + timestamp;

        // Query string and signature are appended straight onto the getFlightList path.
        return Config.DOMAIN + "flightApp/getFlightList" + verParam + "&signature=" +
                signature;
    }

    /**
     * 车次参数配置
     */
    public static final String getAppParUri() {
        String timestamp = DateFormatUtils.getDateStr();
        // Only the timestamp is signed, since this overload takes no parameters.
        String verParam = "timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "flightApp/getFlightPara" + "?" + verParam + "&signature=" + signature;
    }

    /**
     * 按出发地和到达地查询车次参数
     */
    public static final String getAppParUri(String fromRegionName, String toRegionName) {
        String verParam = "";
        String timestamp = DateFormatUtils.getDateStr();
        String signature = "";
        // The method's toRegionName argument is sent under the key arriveRegionName, which sorts
        // before fromRegionName in the signed text.
        verParam = "arriveRegionName=" + toRegionName + "&fromRegionName=" + fromRegionName +
                "&timestamp=" + timestamp;
        signature = SignUtil.sign(verParam);
        // Both region names are encoded in the URL; the pair order matches the signed text.
        verParam = "arriveRegionName=" + EncoderUtil.encode(toRegionName) + "&fromRegionName=" +
                EncoderUtil.encode(fromRegionName) + "&timestamp=" + timestamp;
        return Config.DOMAIN + "flightApp/getFlightPara" + "?" + verParam + "&signature=" + signature;
    }

    /**
     * 取票页面
     */
    public static final String getTakeFromAppUri(String orderRecId) {
        String timestamp = DateFormatUtils.getDateStr();
        // Builds an H5 page address, not an API call, using the same signed orderRecId and
        // timestamp pair.
        String verParam = "orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "h5/toTakeFromApp" + "?" + verParam + "&signature=" + signature;
    }

    /**
     * 检票页面
     */
    public static final String getCheckFromAppUri(String orderRecId) {
        String timestamp = DateFormatUtils.getDateStr();
        // Same signed pair as the take-ticket page; only the H5 path differs.
        String verParam = "orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "h5/toCheckFromApp" + "?" + verParam + "&signature=" + signature;
    }

    /**
     * 微信预支付
     */
    public static final String getWeixinPrepayUri(String orderRecId) {
        String timestamp = DateFormatUtils.getDateStr();
        // The prepay request is signed over orderRecId and timestamp only; amounts are not part of
        // the URL.
        String verParam = "orderRecId=" + orderRecId + "&timestamp=" + timestamp;
        String signature = SignUtil.sign(verParam);
        return Config.DOMAIN + "orderApp/weixinPrepay" + "?" + verParam + "&signature=" + signature;
    }
}
