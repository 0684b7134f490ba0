// The app's server stand-in: services of the login screen (log in, register, reset the password,
// image and SMS codes, third-party sign-in and binding). Passwords are kept as the app sends them.
package stubserver;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class MemberServices {

    /** Image and SMS codes are good for this long after they were issued. */
    static final long CODE_LIFE_MS = 5 * 60 * 1000;
    static final String WX_APP_ID = "wx0000000000000000";
    static final String ALI_APP_ID = "2021000000000000";
    /** 3x5 digit glyphs, rows top to bottom, for the image captcha. */
    private static final String[] GLYPHS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private final Map<String, Long> imageSentAt = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final Random random = new Random();

    static void register(StubServer s) {
        new MemberServices().add(s);
    }

    private void add(StubServer s) {
        // {loginName, password} -> {entity:{token, isPhoneVerified}}; loginName is the login name or phone.
        s.service("loginMember", call -> {
            JSONObject m = call.store.memberByLogin(call.param("loginName"));
            if (m == null) {
                throw new StubServer.Refusal("E001", "用户不存在");
            }
            if (!m.getString("password").equals(call.param("password")) && !m.getString("password").equals(StubServer.md5(call.param("password")).toUpperCase())) {
                throw new StubServer.Refusal("E002", "密码错误");
            }
            return login(call, m);
        });

        // {phoneNumber} -> success when no member has this phone.
        s.service("getIsNonMemberPhone", call -> {
            String phone = phone(call.param("phoneNumber"));
            if (call.store.memberByLogin(phone) != null) {
                throw new StubServer.Refusal("E003", "该手机号已注册");
            }
            return new JSONObject();
        });

        // {phoneNumber} -> "data:image/png;base64,..." showing a new 4-digit code kept for that account.
        s.service("member.getImageCaptcha", call -> {
            String account = call.param("phoneNumber");
            if (account.isEmpty()) {
                throw new StubServer.Refusal("E004", "请输入手机号码");
            }
            String code = String.format("%04d", random.nextInt(10000));
            synchronized (call.store) {
                call.store.imageCodes.put(account, code);
                imageSentAt.put(account, System.currentTimeMillis());
            }
            StubServer.log("image captcha for " + account + ": " + code);
            return "data:image/png;base64," + png(code);
        });

        // {phoneNumber, captcha} -> sends an SMS code when captcha is the image code last drawn for the phone.
        s.service("member.sendPhoneMsg", call -> {
            String phone = phone(call.param("phoneNumber"));
            synchronized (call.store) {
                String code = call.store.imageCodes.get(phone);
                if (code == null || System.currentTimeMillis() - imageSentAt.get(phone) > CODE_LIFE_MS) {
                    throw new StubServer.Refusal("E005", "图形验证码已失效，请重新获取");
                }
                if (!code.equalsIgnoreCase(call.param("captcha"))) {
                    throw new StubServer.Refusal("E006", "图形验证码错误");
                }
                call.store.imageCodes.remove(phone);
                call.store.sendSmsCode(phone);
                smsSentAt.put(phone, System.currentTimeMillis());
            }
            call.msg = "验证码已发送";
            return new JSONObject();
        });

        // {phoneNumber, smsCaptcha, password, displayName} -> a new member, logged in.
        s.service("registerMember", call -> {
            String phone = phone(call.param("phoneNumber"));
            if (call.store.memberByLogin(phone) != null) {
                throw new StubServer.Refusal("E003", "该手机号已注册");
            }
            useSms(call, phone);
            return login(call, newMember(call, phone, call.param("displayName")));
        });

        // {phoneNumber, password, smsCaptcha} -> the member's password replaced.
        s.service("member.updateForgotPwd", call -> {
            JSONObject m = call.store.memberByLogin(call.param("phoneNumber"));
            if (m == null) {
                throw new StubServer.Refusal("E001", "用户不存在");
            }
            useSms(call, call.param("phoneNumber"));
            m.put("password", call.param("password"));
            call.msg = "密码已重置";
            return new JSONObject();
        });

        // {thirdpartyType} -> {entity:{returnStr}}: WeChat's appid/scope/state, or Alipay's auth info.
        s.service("getThirdPartyPara", call -> {
            String state = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            Object returnStr;
            if ("weixin".equals(call.param("thirdpartyType"))) {
                returnStr = new JSONObject().put("appid", WX_APP_ID).put("scope", "snsapi_userinfo").put("state", state);
            } else if ("alipay".equals(call.param("thirdpartyType"))) {
                returnStr = "apiname=com.alipay.account.auth&app_id=" + ALI_APP_ID + "&scope=kuaijie&target_id=" + state;
            } else {
                throw new StubServer.Refusal("E007", "不支持的登录方式");
            }
            return new JSONObject().put("entity", new JSONObject().put("returnStr", returnStr));
        });

        // {providerId, authCode} -> the linked member logged in, or UNLINKED_SOCIAL_USER with {entity: providerUserId}.
        s.service("loginBySocialUserNew", call -> {
            String userId = providerUserId(call);
            synchronized (call.store) {
                for (JSONObject m : call.store.members.values()) {
                    if (userId.equals(m.optString(call.param("providerId") + "UserId"))) {
                        return login(call, m);
                    }
                }
            }
            throw new StubServer.Refusal("UNLINKED_SOCIAL_USER", "该账号未绑定", new JSONObject().put("entity", userId));
        });

        // {providerId, providerUserId, loginName, userStatusIsNew, smsCaptcha, password, displayName}:
        // "Y" registers the phone loginName (SMS code needed), "N" checks an existing member's password; then links and logs in.
        s.service("addSocialUser", call -> {
            String provider = call.param("providerId");
            if (!provider.equals("weixin") && !provider.equals("alipay") || call.param("providerUserId").isEmpty()) {
                throw new StubServer.Refusal("E008", "第三方账号信息有误，请重新授权");
            }
            JSONObject m = call.store.memberByLogin(call.param("loginName"));
            if ("Y".equals(call.param("userStatusIsNew"))) {
                String phone = phone(call.param("loginName"));
                if (m != null) {
                    throw new StubServer.Refusal("E003", "该手机号已注册");
                }
                useSms(call, phone);
                m = newMember(call, phone, call.param("displayName"));
            } else if (m == null) {
                throw new StubServer.Refusal("E001", "用户不存在");
            } else if (!m.getString("password").equals(call.param("password"))) {
                throw new StubServer.Refusal("E002", "密码错误");
            }
            m.put(provider + "UserId", call.param("providerUserId"));
            return login(call, m);
        });
    }

    /** The phone number as sent, or a refusal when it is not 11 digits. */
    private static String phone(String phone) throws StubServer.Refusal {
        if (!phone.matches("\\d{11}")) {
            throw new StubServer.Refusal("E004", "请输入11位正确的手机号码");
        }
        return phone;
    }

    /** WeChat's code or Alipay's auth_code stands for one user of that provider. */
    private static String providerUserId(StubServer.Call call) throws StubServer.Refusal {
        String provider = call.param("providerId");
        if (!provider.equals("weixin") && !provider.equals("alipay") || call.param("authCode").isEmpty()) {
            throw new StubServer.Refusal("E008", "授权失败，请重新授权");
        }
        return provider + "_" + call.param("authCode");
    }

    /** Checks and uses up the SMS code last sent to the phone. */
    private void useSms(StubServer.Call call, String phone) throws StubServer.Refusal {
        synchronized (call.store) {
            String code = call.store.smsCodes.get(phone);
            if (code == null || System.currentTimeMillis() - smsSentAt.get(phone) > CODE_LIFE_MS) {
                throw new StubServer.Refusal("E009", "短信验证码已失效，请重新获取");
            }
            if (!code.equals(call.param("smsCaptcha"))) {
                throw new StubServer.Refusal("E010", "短信验证码错误");
            }
            call.store.smsCodes.remove(phone);
        }
    }

    private static JSONObject newMember(StubServer.Call call, String phone, String displayName) throws Exception {
        JSONObject m = new JSONObject().put("memberId", call.store.nextId("M")).put("loginName", phone)
                .put("phoneNumber", phone).put("password", call.param("password")).put("displayName", displayName)
                .put("userName", displayName).put("email", "").put("imageUrl", "").put("isPhoneVerified", "Y");
        synchronized (call.store) {
            call.store.members.put(m.getString("memberId"), m);
        }
        return m;
    }

    private static JSONObject login(StubServer.Call call, JSONObject m) throws Exception {
        String token = call.store.issueToken(m.getString("memberId"));
        return new JSONObject().put("entity", new JSONObject().put("token", token)
                .put("isPhoneVerified", m.optString("isPhoneVerified", "Y")));
    }

    /** The code drawn as dark digits on white, each glyph pixel a 6x6 block; Base64 PNG. */
    private static String png(String code) throws Exception {
        int s = 6;
        BufferedImage img = new BufferedImage((code.length() * 4 + 1) * s, 7 * s, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String glyph = GLYPHS[code.charAt(i) - '0'];
            for (int p = 0; p < 15; p++) {
                if (glyph.charAt(p) == '1') {
                    int x0 = (1 + i * 4 + p % 3) * s;
                    int y0 = (1 + p / 3) * s;
                    for (int dx = 0; dx < s; dx++) {
                        for (int dy = 0; dy < s; dy++) {
                            img.setRGB(x0 + dx, y0 + dy, 0x1E3A8A);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
