package com.sh.masterstation.ticket.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.StubServer;

/** HttpRequest2's reading of an answer: respCode, then bizCode inside the decrypted respData. */
public class HttpRequest2Test extends AppTestBase {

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
        server.service("test.echo", c -> new JSONObject().put("echo", c.param("word")));
        server.service("test.refuse", c -> {
            throw new StubServer.Refusal(c.param("code"), "refused " + c.param("code"));
        });
        Config.token = "T1";

        Call ok = new Call("test.echo", "{\"word\":\"你好\"}");
        assertEquals("success", ok.success.get("code"));
        assertEquals("你好", JsonUtils.getValue((String) ok.success.get("data"), "echo"));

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
            reply[0] = "{\"respCode\":\"402\",\"respMsg\":\"请重新登录\",\"respData\":\"\"}";
            Call loggedOut = new Call("member.getMember", "");
            assertEquals("402", loggedOut.failure.get("code"));
            assertEquals("请重新登录", loggedOut.failure.get("msg"));
            assertEquals("", Config.token);

            reply[0] = "<html>busy</html>";
            Call notJson = new Call("member.getMember", "");
            assertTrue(notJson.failed);
            assertNull(notJson.failure);
        } finally {
            http.stop(0);
        }
    }
}
