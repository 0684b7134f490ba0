/*
 * Wraps Apache HttpClient for three calls: a GET, a signed form POST, and a file download. Each
 * call builds its own DefaultHttpClient, so no state is shared between calls. get and post both
 * send the headers from setHeader and return the whole response body as one string, or null when
 * the status is outside 200–399. post adds a timestamp and a SignUtil signature to the form before
 * encoding it. download streams the body into a ".tmp" sibling file and renames it onto the target
 * only after the write completes.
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
import org.apache.http.protocol.HTTP;

public class HttpConnecter {

	/**
	 * 通过get请求
	 * @param uri
	 * @return 请求结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String get(String uri) throws ClientProtocolException, IOException {

		String result;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(uri);
		setHeader(httpget);
		HttpResponse response;
		response = client.execute(httpget);
		int statu = response.getStatusLine().getStatusCode();
		// Both 2xx and 3xx statuses count as success: 302 reads the body, while 404 or 500 returns
		// null without reading it.
		if(statu >= HttpStatus.SC_OK && statu < HttpStatus.SC_BAD_REQUEST){
			StringBuilder out = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// readLine strips line terminators, so a body "a\nb" comes back as "ab".
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				out.append(line);
			}
			in.close();
			// The query, with its form values and signed passwords, is left out of the log.
			LogDebugger.println("HTTP GET:" + uri.split("\\?")[0]);
			System.out.println("Response:" + out.toString());
			result = out.toString();
		}else{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 通过post请求
	 * @param uri
	 * @param formparams
	 * @return 请求结果
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String post(String uri,List<NameValuePair> formparams) throws ClientProtocolException, IOException {

		String result;
		HttpClient client = new DefaultHttpClient();
		// This list, not the caller's, is what gets sent; with null formparams the form goes out
		// empty, with no timestamp or signature.
		List<NameValuePair> tempFormparams = new ArrayList<NameValuePair>(1);
		if(formparams != null){
			boolean first = true;
			String RequestBody= "";
			NameValuePair tempNameValuePair;
			Iterator<NameValuePair> formparamsIter = formparams.iterator();
			while(formparamsIter.hasNext()){
				tempNameValuePair = formparamsIter.next();
				new StringBody(tempNameValuePair.getValue());
				if(!first){
					RequestBody+="&";
				}
				// The signed text uses raw, unencoded values joined with '&' in list order. For
				// example, a=1 and b=2 give "a=1&b=2&timestamp=<ts>".
				RequestBody+=tempNameValuePair.getName()+"="+tempNameValuePair.getValue();
				first=false;
				tempFormparams.add(tempNameValuePair);
			}

			// One timestamp value feeds both the signed text and the sent pair, so the server can
			// rebuild the same string.
			String timestamp = DateFormatUtils.getDateStr();
			BasicNameValuePair timebody = new BasicNameValuePair("timestamp",""+timestamp);
			tempFormparams.add(timebody);
			RequestBody+="&timestamp=" +timestamp;
			// The signature covers everything up to and including the timestamp; the signature
			// pair itself is appended afterwards and is not part of the signed text.
			String signature = SignUtil.sign(RequestBody);
			BasicNameValuePair signbody = new BasicNameValuePair("signature",""+signature);
			tempFormparams.add(signbody);
		}
		
		// The entity percent-encodes the names and values as UTF-8, while the signed text used the
		// raw values. For example, "a b" is sent encoded but signed as "a b".
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(tempFormparams, HTTP.UTF_8);
		HttpPost httppost = new HttpPost(uri);
		setHeader(httppost);
		// The form's own Content-Type replaces setHeader's text/html, so the server parses the form.
		httppost.setHeader(entity.getContentType());
		httppost.setEntity(entity);
		HttpResponse response;
		response = client.execute(httppost);
		int statu = response.getStatusLine().getStatusCode();
		if(statu >= HttpStatus.SC_OK && statu < HttpStatus.SC_BAD_REQUEST){
			StringBuilder out = new StringBuilder();
			// As in get, line breaks are dropped while joining the body.
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				out.append(line);
			}
			in.close();
			LogDebugger.println("HTTP POST:" + uri.toString());
			LogDebugger.println("Response:" + out.toString());
			result = out.toString();
		}else{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 通过url下载文件
	 * @param file	下载到本地的文件
	 * @param url	下载url
	 * @return 下载是否成功
	 * @throws IOException
	 */
	public static boolean download(File file, String url)  throws IOException {
		boolean result = false;
		// Work goes ahead unless the path is an existing directory; in that case nothing is
		// fetched and false is returned.
		if ((!file.exists()) || (!file.isDirectory())) {
			result = false;
			// Missing parent directories are created here so the ".tmp" file can be written next
			// to the target.
			file.getParentFile().mkdirs();
			File tmpFile = new File(file.getAbsolutePath() + ".tmp");
			InputStream in = null;
			BufferedOutputStream out = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response;
				response = client.execute(httpget);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only exactly 200 counts here; any other status leaves result false and creates
				// no temporary file.
				if (statusCode == HttpStatus.SC_OK) {
					tmpFile.createNewFile();
					in = response.getEntity().getContent();
					out = new BufferedOutputStream(new FileOutputStream(tmpFile));
					// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
					byte[] buffer = new byte[4096];
					int length = in.read(buffer);
					while (length != -1) {
						out.write(buffer, 0, length);
						length = in.read(buffer);
					}
					// Closed first, so the renamed file holds every buffered byte; a failed rename
					// is a failed download.
					out.close();
					result = tmpFile.renameTo(file);
				}
			} catch (IOException e) {
				// The error is logged and then rethrown, so the caller still sees the failure; the
				// finally block closes whichever streams were opened.
				LogDebugger.exception(e.getMessage());
				throw e;
			} finally {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			}
		}
		return result;
	}

	/**
	 * Sets the same five headers on every HttpClient request; post then replaces Content-Type with
	 * the form's own type.
	 */
	private static void setHeader(HttpRequestBase req){
		if(req != null){
			req.setHeader("Charset", "UTF-8");
			req.setHeader("Content-Type", "text/html;charset=UTF-8");
			req.setHeader("Accept_Encoding","deflate");
			req.setHeader("Accept_Language", "zh-CN");
			req.setHeader("phoneModel", "android");
		}
	}

	/**
	 * Applies the same header set as the HttpRequestBase overload, using URLConnection request
	 * properties.
	 */
	private static void setHeader(HttpURLConnection conn){
		if(conn != null){
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			conn.setRequestProperty("Accept_Encoding","deflate");
			conn.setRequestProperty("Accept_Language", "zh-CN");
			conn.setRequestProperty("phoneModel", "android");
		}
	}

}
