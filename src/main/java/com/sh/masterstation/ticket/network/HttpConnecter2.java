/*
 * Sends HTTP POST requests and returns the response body as text. The JSON post builds an envelope
 * around the caller's text: the caller's random key, RSA-encrypted with the service public key,
 * becomes the secret; the business text, AES-encrypted with that same key, becomes bizData; and
 * both travel with the service name to the single address in Config. The multipart post uploads
 * form fields and files to any URL. Both add the shared headers from setHeader, including the
 * bearer token from Config when it is set, and both return null for status codes outside 200–399.
 */
package com.sh.masterstation.ticket.network;

import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.AESUtil;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.RSAUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

public class HttpConnecter2 {

    /**
     * Copied from Config when this class is initialised; it is the key every secret is encrypted
     * with.
     */
    static final String publickey = Config.SERVICE_PUBLIC_KEY;


    /**
     * Both values are read timeouts in milliseconds, 10 s for JSON calls and 30 s for uploads; no
     * connect timeout is set from them.
     */
    protected static final int TIME_OUT = 10000;
    protected static final int TIME_OUT_UPIMG = 30000;

    /**
     * Returns the response text, or null for a status below 200 or from 400 up, and lets I/O and
     * crypto errors propagate. randKey is used for the AES encryption and is also sent
     * RSA-encrypted as the secret.
     */
    public static String post(String serviceName, String pStr, boolean isHttps, String randKey) throws Exception {
        // These defaults apply to every HttpsURLConnection opened later in the process, not only
        // this one. The verifier is constructed before setDefaultHostnameVerifier runs, so on
        // first use its captured default is still the platform's own.
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, new TrustManager[]{new MyTrustManager()}, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
        // The URL is always Config.DOMAIN_SERVICE; serviceName travels inside the body, not in the
        // path.
        HttpURLConnection connection = (HttpURLConnection) new URL(Config.DOMAIN_SERVICE).openConnection();
        connection.setReadTimeout(TIME_OUT);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Charsert", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/json");
        // This runs after the plain application/json line, so the Content-Type actually sent is
        // setHeader's application/json;charset=UTF-8.
        HttpConnecter2.setHeader(connection);

        String secret = "";
        String bizData = "";

        // A new secret is produced from randKey on every call.
        secret = RSAUtil.rsaEncrypt(randKey, publickey);

        // When StringUtils.isNull reports pStr as empty, bizData stays "" and only the secret and
        // the service name carry content.
        if (!StringUtils.isNull(pStr)) {
            bizData = AESUtil.encrypt(randKey, "" + pStr);
        }

        LogDebugger.println("HTTP POST serviceName:" + serviceName);
        LogDebugger.println("HTTP pStr:" + pStr);
        LogDebugger.println("HTTP payload:" + bizData);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("secret", secret);
            jsonObject.put("serviceName", serviceName);
            jsonObject.put("bizData", bizData);
            // pStr is reused to hold the envelope, e.g.
            // {"secret":"…","serviceName":"x","bizData":"…"}, and from here on it is the text
            // written to the connection.
            pStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogDebugger.println("HTTP jsonStr:" + pStr);
        // Closing the stream ends the request body; getResponseCode then waits for the server's
        // answer.
        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
        out.write(pStr.getBytes("UTF-8"));
        out.flush();
        out.close();

        int code = connection.getResponseCode();
        LogDebugger.println("HTTP responseCode:" + code);
        // Redirect codes 300–399 also count as success here, so their body is returned just like a
        // 200's.
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST) {
            InputStream is = connection.getInputStream();
            StringBuffer result = new StringBuffer();
            String line;
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            // readLine drops line breaks, so a multi-line answer comes back joined into a single
            // line.
            while (null != (line = in.readLine())) {
                result.append(line);
            }
            LogDebugger.println("Response:" + result.toString());
            return result.toString();
        }
        return null;
    }

    /**
     * Returns the response text for a 200–399 status and null otherwise; write failures are logged
     * and rethrown. Unlike the JSON post it takes any URL and installs no TLS defaults, but HTTPS
     * defaults installed by an earlier JSON post still apply here.
     */
    public static String post(String url, List<NameValuePair> params, List<File> files) throws Exception {
        // A random UUID is very unlikely to appear inside any field value or file content, so it
        // can serve as the part separator.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";

        String CHARSET = "UTF-8";
        URL uri = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
        connection.setReadTimeout(TIME_OUT_UPIMG);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setRequestProperty("Charsert", "UTF-8");
        setHeader(connection);
        // After setHeader, whose application/json would replace it: the boundary tells the server
        // where each part ends.
        connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);


        StringBuilder sb = new StringBuilder();
        // Each field becomes one part: --boundary, its headers, a blank line, the value, then
        // CRLF.
        if (params != null && params.size() > 0) {//有参数，構造參數字段
            for (NameValuePair key : params) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"" + key.getName() + "\"" + LINE_END);
                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                sb.append(LINE_END);
                sb.append(key.getValue());
                sb.append(LINE_END);
            }
        }

        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(connection.getOutputStream());
            dos.write(sb.toString().getBytes());
            int i = 0;
            //途的要上傳圖片，則需要寫入具體圖片二進制流
            if (files != null) {
                // Files become parts named file0, file1 and so on, in list order, counted by i.
                for (File file : files) {
                    StringBuilder sbImg = new StringBuilder();
                    sbImg.append(PREFIX);
                    sbImg.append(BOUNDARY);
                    sbImg.append(LINE_END);
                    String filename = file.getName();
                    // Only the sent name changes: photo.png goes out as photo.png.jpg, while the
                    // file bytes are copied unchanged.
                    if (!filename.endsWith(".jpg")) {
                        filename = filename + ".jpg";
                    }
                    sbImg.append("Content-Disposition: form-data; name=\"" + "file" + i + "\"" + "; filename=\"" + filename
                            + "\"" + LINE_END);
                    sbImg.append("Content-Type: application/octet-stream" + "; charset=" + CHARSET + LINE_END);
                    sbImg.append(LINE_END);
                    dos.write(sbImg.toString().getBytes());
                    InputStream is = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // The file is streamed in 1 KB chunks, so a large image is never held
                        // whole in memory.
                        while ((len = is.read(buffer)) != -1) {
                            dos.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // The CRLF after the bytes closes this part before the next boundary starts.
                    dos.write(LINE_END.getBytes());
                    i++;
                }
            }
            // The closing delimiter --boundary-- ends the whole body; without it the last part is
            // not terminated.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();
        } catch (Exception e) {
            LogDebugger.exception(e.toString());
            // A body that could not be written in full is a failed upload, not an answer to read.
            throw e;
        } finally {
            // A failure while closing is only logged, so it cannot replace an exception already
            // thrown from the try block.
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e2) {
                LogDebugger.exception(e2.toString());
            }
        }
        int code = connection.getResponseCode();
        LogDebugger.println("HTTP POST:" + uri.toString() + " statusCode " + code);
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST) {
            InputStream is = connection.getInputStream();
            int ch;
            StringBuilder result = new StringBuilder();
            // Read as UTF-8 characters, so a Chinese answer is not cut into single bytes.
            InputStreamReader reader = new InputStreamReader(is, CHARSET);
            while ((ch = reader.read()) != -1) {
                result.append((char) ch);
            }
            LogDebugger.println("Response:" + result.toString());
            return result.toString();
        }
        return null;
    }

    /**
     * Reads the whole gzip stream into memory, decodes it with the given charset name and returns
     * it; a null stream gives "". Closing the GZIPInputStream also closes is, so the caller cannot
     * reuse it. Input that is not gzip data fails in the constructor with an IOException.
     */
    public static String gzipToString(InputStream is, String encoding)
            throws Exception {
        String result = "";
        if (is == null) {
            return result;
        }
        GZIPInputStream mInputStream = new GZIPInputStream(is);
        ByteArrayOutputStream buff = new ByteArrayOutputStream();

        try {
            String ent = "";
            int num;
            byte[] buf = new byte[1024];
            while ((num = mInputStream.read(buf)) != -1) {
                buff.write(buf, 0, num);
            }
            byte[] byteArray = buff.toByteArray();
            ent = new String(byteArray, encoding);
            LogDebugger.println("Response:" + ent);
            result += ent;
        } finally {
            buff.close();
            mInputStream.close();
        }
        return result;
    }

    /**
     * Installed as the process-wide default by the JSON post.
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        // Captured before this verifier is installed as the default
        private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

        /**
         * Every hostname check goes to the captured default, so hostnames are verified exactly as
         * the platform verifier would do it.
         */
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return DEFAULT_VERIFIER.verify(hostname, session);
        }
    }

    /**
     * Wraps the platform's default X509 trust manager, so certificate checks stay those of the
     * system trust store.
     */
    public static class MyTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        /**
         * A null KeyStore makes the factory use the default trust store, and the first
         * X509TrustManager it offers is kept.
         */
        public MyTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                LogDebugger.exception(e.toString());
            }
            // If none was found or init failed, the field stays null and every check below throws.
            // Connections then fail rather than accept any chain.
            defaultTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Gives an empty array, not null, when no default manager exists.
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    /**
     * Applies the same header set as the HttpURLConnection overload, for Apache request objects.
     */
    private static void setHeader(HttpRequestBase httpRequest) {
        if (httpRequest != null) {
            httpRequest.setHeader("Charset", "UTF-8");
            httpRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
            httpRequest.setHeader("Accept_Encoding", "deflate");
            httpRequest.setHeader("Accept_Language", "zh-CN");
            httpRequest.setHeader("phoneModel", "android");
            // Config.token is read on every call, so a new token applies to the next request; when
            // isNull reports it empty, no Authorization header is added.
            if (!StringUtils.isNull(Config.token)) {
                httpRequest.setHeader("Authorization", "Bearer_" + Config.token);
            }
        }
    }

    /**
     * setRequestProperty replaces any earlier value with the same name, so a caller that needs
     * another Content-Type must set it after this call.
     */
    private static void setHeader(HttpURLConnection httpRequest) {
        if (httpRequest != null) {
            httpRequest.setRequestProperty("Charset", "UTF-8");
            httpRequest.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            httpRequest.setRequestProperty("Accept_Encoding", "deflate");
            httpRequest.setRequestProperty("Accept_Language", "zh-CN");
            httpRequest.setRequestProperty("phoneModel", "android");
            if (!StringUtils.isNull(Config.token)) {
                httpRequest.setRequestProperty("Authorization", "Bearer_" + Config.token);
            }
        }
    }

}
