/*
 * Checks how HttpRequest2 turns a server answer into onSuccess or onFailure, which content types
 * the form and upload posts send, and that signed URLs keep passwords containing & and + intact.
 * Call runs its request inside the constructor and records what the callbacks received, so each
 * test reads the results right after creating it. Some tests use the shared stub server's services
 * and store. Others start a throwaway HttpServer on a free loopback port to control the raw body
 * or capture the request.
 */
package com.sh.masterstation.ticket.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * HttpRequest2's reading of an answer (respCode, then bizCode inside the decrypted respData); the
 * form and upload posts' content types; passwords in signed URLs.
 */
public class HttpRequest2Test extends AppTestBase {

    /**
     * Because run() is called in the constructor, the callbacks have fired before the object is
     * returned. The failed flag tells a failure with a null map apart from no failure at all.
     */
    static class Call extends HttpRequest2 {
        Map<?, ?> success, failure;
        boolean failed;

        Call(String serviceName, String postStr) {
            super(serviceName, postStr);
            run();
        }

        @Override
        protected void onSuccess(Map<?, ?> data) {
            success = data;
        }

        @Override
        protected void onFailure(Map<?, ?> data) {
            failed = true;
            failure = data;
        }
    }

    @Test
    public void bizCodeDecidesAndBizCode402LogsOut() {
        // test.echo returns the word it was sent, and test.refuse raises a Refusal whose code is
        // the one it was sent.
        server.service("test.echo", c -> new JSONObject().put("echo", c.param("word")));
        server.service("test.refuse", c -> {
            throw new StubServer.Refusal(c.param("code"), "refused " + c.param("code"));
        });
        Config.token = "T1";

        Call ok = new Call("test.echo", "{\"word\":\"你好\"}");
        // A success map holds code "success" and data as a JSON string that still needs parsing.
        assertEquals("success", ok.success.get("code"));
        assertEquals("你好", JsonUtils.getValue((String) ok.success.get("data"), "echo"));

        // Business code 300 fails with the server's message but keeps the token, while 402 also
        // clears it.
        Call refused = new Call("test.refuse", "{\"code\":\"300\"}");
        assertEquals("300", refused.failure.get("code"));
        assertEquals("refused 300", refused.failure.get("msg"));
        assertEquals("T1", Config.token);

        Call loggedOut = new Call("test.refuse", "{\"code\":\"402\"}");
        assertEquals("402", loggedOut.failure.get("code"));
        assertEquals("", Config.token);
    }

    @Test
    public void respCode402LogsOutAndANonJsonBodyFails() throws Exception {
        // A one-element array lets the handler lambda send whichever body the test set last. Port
        // 0 lets the system pick a free port.
        final String[] reply = {""};
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
        http.createContext("/", ex -> {
            byte[] bytes = reply[0].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        try {
            Config.DOMAIN_SERVICE = "http://localhost:" + http.getAddress().getPort() + "/service";
            Config.token = "T1";
            // A 402 in the outer respCode also logs out, with respMsg passed on as msg and
            // respData left empty.
            reply[0] = "{\"respCode\":\"402\",\"respMsg\":\"请重新登录\",\"respData\":\"\"}";
            Call loggedOut = new Call("member.getMember", "");
            assertEquals("402", loggedOut.failure.get("code"));
            assertEquals("请重新登录", loggedOut.failure.get("msg"));
            assertEquals("", Config.token);

            // A body that is not JSON still reaches onFailure, but with a null map.
            reply[0] = "<html>busy</html>";
            Call notJson = new Call("member.getMember", "");
            assertTrue(notJson.failed);
            assertNull(notJson.failure);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void formPostsAndUploadsAreLabelledAsWhatTheyCarry() throws Exception {
        // Headers and bodies are appended in request order, so indexes 0, 1 and 2 belong to the
        // three posts below.
        final List<String> types = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 5);
        http.createContext("/", ex -> {
            types.add(ex.getRequestHeaders().getFirst("Content-Type"));
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = "{}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        try {
            String url = "http://localhost:" + http.getAddress().getPort() + "/upload";
            List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("memberId", "M1"));
            HttpConnecter.post(url, form);
            HttpConnecterBak.post(url, form);
            HttpConnecter2.post(url, form, Collections.<File>emptyList());
            assertEquals("application/x-www-form-urlencoded; charset=UTF-8", types.get(0));
            assertEquals("application/x-www-form-urlencoded; charset=UTF-8", types.get(1));
            // The boundary is whatever follows "boundary=" in the header, and the body must open
            // with that boundary and then the memberId part.
            String boundary = types.get(2).substring(types.get(2).indexOf("boundary=") + "boundary=".length());
            assertTrue(types.get(2), types.get(2).startsWith("multipart/form-data;boundary="));
            assertTrue(bodies.get(2).startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"memberId\""));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void signedUrlsCarryAPasswordWithPlusAndAmpersandAsSigned() throws Exception {
        // In a raw query, & would split the value and + could turn into a space. So the parsed
        // password must equal the typed one, and the signature must match the stub server's
        // signature over the parsed parameters.
        String typed = "Tom&Jerry+1";
        String[] urls = {RequestConstant.getLoginUri("13800138000", typed),
                RequestConstant.getRigisterUri("13900000000", "李四", typed, "li@example.com"),
                RequestConstant.getUpdPwdByVerifyCodeUri("13800138000", typed, "123456")};
        for (String url : urls) {
            Uri uri = Uri.parse(url);
            JSONObject params = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
            assertEquals(url, typed, params.getString("password"));
            assertEquals(url, StubServer.signature(params), params.getString("signature"));
        }
        // The old-password change reaches the stub store, which then holds the typed password for
        // M1.
        String changed = HttpConnecter.get(RequestConstant.getUpdPwdByOldPwdUri("13800138000", "123456", typed));
        assertEquals("true", new JSONObject(changed).getString("resultFlag"));
        assertEquals(typed, store().members.get("M1").getString("password"));
    }
}
