/*
 * Static HTTP helpers built on Apache HttpClient, each call creating its own DefaultHttpClient
 * with no state shared between calls. get and post return the UTF-8 response body for statuses 200
 * to 399 and null for any other status. post signs its form: the pairs are joined into a raw
 * name=value string, and a timestamp plus a SignUtil signature of that string are appended.
 * download streams a GET body into a ".tmp" sibling and then renames it onto the target. get and
 * post send the headers from setHeader; download sends none of them.
 */
package com.sh.masterstation.ticket.network;

import com.sh.masterstation.ticket.util.DateFormatUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.SignUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * @Description:http请求类
 */
public class HttpConnecterBak {

	public static String get(String url) throws ClientProtocolException, IOException {// http get请求
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		setHeader(httpGet);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Any status from 200 to 399 inclusive is read as success. For example, a 302 body is
		// returned as text, while a 404 returns null without reading the body.
		if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_BAD_REQUEST) {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			String line = "";
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			LogDebugger.println("HTTP GET:" + url.toString());
			System.out.println("Response:" + sb.toString());
			return sb.toString();
		} else {
			return null;
		}
	}

	public static String post(String url, List<NameValuePair> nvps) throws ClientProtocolException, IOException {// http post请求
		HttpClient httpClient = new DefaultHttpClient();

		boolean first = true;
		List<NameValuePair> postParams = new ArrayList<NameValuePair>(1);
		// When nvps is null the form is empty and carries neither timestamp nor signature.
		if (nvps != null) {
			String paramsStr = "";
			Iterator<NameValuePair> iter = nvps.iterator();

			while (iter.hasNext()) {
				NameValuePair pair = iter.next();
				new StringBody(pair.getValue());
				if (!first) {
					paramsStr += "&";
				}
				// The signed string is built in list order and is not URL-encoded. For pairs a=1
				// and b=2 it is "a=1&b=2", which is then signed as "a=1&b=2&timestamp=T".
				paramsStr += (pair.getName() + "=" + pair.getValue());
				first = false;
				postParams.add(pair);
			}

			String timestamp = DateFormatUtils.getDateStr();
			postParams.add(new BasicNameValuePair("timestamp", "" + timestamp));
			// The same timestamp is both sent and signed. With an empty list the signed string is
			// just "&timestamp=T".
			String sign = SignUtil.sign(paramsStr + "&timestamp=" + timestamp);
			postParams.add(new BasicNameValuePair("signature", "" + sign));
		}

		// The entity percent-encodes the values in UTF-8. A value containing '&' or '=' is
		// therefore sent encoded, although it was signed raw.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "UTF-8");
		HttpPost httppost = new HttpPost(url);
		setHeader(httppost);
		// The form's own Content-Type replaces setHeader's text/html, so the server parses the form.
		httppost.setHeader(entity.getContentType());
		httppost.setEntity(entity);

		HttpResponse response = httpClient.execute(httppost);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode >= HttpStatus.SC_OK && statusCode < HttpStatus.SC_BAD_REQUEST) {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			LogDebugger.println("HTTP POST:" + url.toString());
			LogDebugger.println("Response:" + sb.toString());
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns false if destFile is a directory, the status is anything but exactly 200 (narrower
	 * than get and post) or the finished file cannot be renamed onto destFile. IOExceptions are
	 * logged and rethrown.
	 */
	public static boolean download(File destFile, String uriString) throws IOException {// 下载file
		if (destFile.exists() && destFile.isDirectory()) {
			return false;
		}

		// Parent directories are created first so that the temporary file can be created beside
		// destFile.
		destFile.getParentFile().mkdirs();

		// Bytes are written only to this sibling file, so destFile is touched only by the final
		// rename.
		File tmpFile = new File(destFile.getAbsolutePath() + ".tmp");

		boolean success = false;
		InputStream is = null;
		BufferedOutputStream out = null;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(uriString);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Returning here still runs the finally block; no stream is open yet, so nothing
				// is closed.
				return false;
			}

			tmpFile.createNewFile();

			is = httpResponse.getEntity().getContent();

			out = new BufferedOutputStream(new FileOutputStream(tmpFile));

			byte buf[] = new byte[4096];
			// Copies the body in 4096-byte chunks until read returns -1 at end of stream.
			int len = is.read(buf);
			while (len != -1) {
				out.write(buf, 0, len);
				len = is.read(buf);
			}

			// Closed first, so the renamed file holds every buffered byte; a failed rename is a
			// failed download.
			out.close();
			// The result of renameTo becomes the method's return value; an exception before this
			// point leaves success false.
			success = tmpFile.renameTo(destFile);
		} catch (IOException e) {
			LogDebugger.exception(e.getMessage());
			throw e;
		} finally {
			// Closes the streams on the exception path too; on the normal path out has already
			// been closed once.
			if (out != null) {
				out.close();
			}

			if (is != null) {
				is.close();
			}
		}

		return success;
	}
	// 设置头部
	private static void setHeader(HttpRequestBase httpMethod) {
		// A null request is ignored.
		if (httpMethod != null) {

			httpMethod.setHeader("Charset", "UTF-8");
			// post overrides this Content-Type with the form's own type once the entity is built.
			httpMethod.setHeader("Content-Type", "text/html;charset=UTF-8");
			// Header names are sent exactly as written, with underscores.
			httpMethod.setHeader("Accept_Encoding", "deflate");
			httpMethod.setHeader("Accept_Language", "zh-CN");
			httpMethod.setHeader("phoneModel", "android");
		}
	}

	// 设置头部
	private static void setHeader(HttpURLConnection httpMethod) {
		// Sets the same five headers on an HttpURLConnection.
		if (httpMethod != null) {
			httpMethod.setRequestProperty("Charset", "UTF-8");
			httpMethod.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			httpMethod.setRequestProperty("Accept_Encoding", "deflate");
			httpMethod.setRequestProperty("Accept_Language", "zh-CN");
			httpMethod.setRequestProperty("phoneModel", "android");
		}
	}
}
