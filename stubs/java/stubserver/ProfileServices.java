// The app's server stand-in: services of the profile tab, the in-app web pages and the consult page
// (member.getMember, getTokenTid, memberApp/addComm).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class ProfileServices {

    /** The member fields the app reads from UserModel. */
    private static final String[] MEMBER_FIELDS = {"memberId", "loginName", "userName", "displayName", "realName", "email", "imageUrl"};

    static void register(StubServer s) {
        // "" -> the token's member.
        s.service("member.getMember", call -> {
            JSONObject member = call.requireMember();
            JSONObject fields = new JSONObject();
            for (String key : MEMBER_FIELDS) {
                fields.put(key, member.optString(key));
            }
            return fields;
        });

        // "" -> {entity: tid}: a fresh one-time ticket for the token, which the web pages trade for the login.
        s.service("getTokenTid", call -> {
            call.requireMember();
            return new JSONObject().put("entity", UUID.randomUUID().toString().replace("-", ""));
        });

        // Signed GET memberId, question, timestamp, userName: the question is kept in the member's "questions".
        s.signed("memberApp/addComm", call -> {
            call.checkSignature();
            JSONObject member = OldFlowServices.member(call);
            if (call.param("question").trim().isEmpty()) {
                throw new StubServer.Refusal("false", "请输入需要咨询的问题");
            }
            synchronized (call.store) {
                JSONArray questions = member.optJSONArray("questions");
                if (questions == null) {
                    questions = new JSONArray();
                    member.put("questions", questions);
                }
                questions.put(call.param("question"));
            }
            call.msg = "咨询已提交，请留意回复";
            return null;
        });
    }
}
