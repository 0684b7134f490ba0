/*
 * A Runnable that sends one POST through HttpConnecter2 when run. If there are attachments it
 * sends a multipart request of form pairs plus files; otherwise it sends postStr with the AES flag
 * and a per-instance random key. The constructor chosen fixes the mode, the key and whether the
 * response is decrypted. An exception or a null response goes through doFail to the onFailure
 * hook. Any other response is passed to bindDataToModel, which only logs the data and returns
 * null.
 */
package com.sh.masterstation.ticket.network;

import com.sh.masterstation.ticket.util.AESUtil;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.RandomUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

public class HttpRequest implements Runnable{
	public static final String POST = "post";
	
	private String method = POST;
	private String postStr = "";
	private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
	/**
	 * A null list, set by the form constructor, sends run down the string-body branch.
	 */
	private ArrayList<File> attachments = new ArrayList<File>();
	// is the data need aes 128datamap params ,default is no
	private boolean needAES = false;
	private boolean needDecrypt = false;
	private String randKey = "";
	private String uri;

	@Override
	public void run() {
		String data;
		try{
			// When attachments is null or empty, the string body is sent even if formparams holds
			// pairs.
			if(attachments != null && attachments.size() > 0){
				data = HttpConnecter2.post(uri, formparams, attachments);
			}else{
				data = HttpConnecter2.post(uri, postStr, needAES, randKey);
			}
		} catch (Exception e) {
			LogDebugger.exception(e.toString());
			doFail(null);
			return;
		}

		if(data == null){
			LogDebugger.exception("response data is null.");
			doFail(null);
			return;
		}
		bindDataToModel(data,needDecrypt);
	}
	
	/**
	 * With this constructor, requesting AES also turns on response decryption.
	 */
	public HttpRequest(String uri,String postStr, boolean isNeedAES) {
		this.uri = uri;
		this.method = POST;
		this.postStr = postStr == null ? "" : postStr;	
		this.needAES = isNeedAES;
		if(isNeedAES){
			// The key is generated once, at construction. The same key goes out with the request
			// and is used to decrypt the reply.
			randKey = RandomUtil.getRandomKey();	
			needDecrypt=true;
			}
		}
	
	public HttpRequest(String uri,String postStr,boolean isNeedAES,boolean isNeedDecrypt)  {
		this.uri = uri;
		this.method = POST;
		this.postStr = postStr == null ? "" : postStr;	
		this.needAES = isNeedAES;
		
		// isNeedDecrypt is honoured only together with AES; without AES there is no key, so decryption
		// stays off.
		if(isNeedAES){
		randKey = RandomUtil.getRandomKey();	
		needDecrypt=isNeedDecrypt;
		}
	}

	/**
	 * Defaults to AES on, so decryption is on as well.
	 */
	public HttpRequest(String uri,String postStr) {
		this(uri,postStr,true);
	}

	public HttpRequest(String uri,ArrayList<NameValuePair> postParams,ArrayList<File> attachments){
		this.uri = uri;
		this.method = POST;
		this.formparams = postParams;
		this.attachments = attachments;
		this.needAES = false;
	}
	
	/**
	 * formparams is set to null here, so only the file is sent.
	 */
	public HttpRequest(String uri,File attachment){
		this.uri = uri;
		this.method = POST;
		this.attachments = new ArrayList<File>();
		this.attachments.add(attachment);
		this.formparams = null;
		this.needAES = false;
	}
	public void doFail(Map<?,?> data){
		onFailure(data);
		return;
	}

	// bind http request data to the model
	public Map bindDataToModel(String data,boolean isNeedDecrypt) {
			// Decryption runs only when it was asked for and a key exists.
			if(isNeedDecrypt && !StringUtils.isNull(randKey)){
			// need decrypt data
				try{
					// The decrypted payload is only logged. Decryption errors are printed and
					// never reach the caller.
					String payload = JsonUtils.getValue(data, "payload");
						LogDebugger.println("respData "+data);
						LogDebugger.println("payload "+ AESUtil.decrypt(randKey, payload));
					}catch (Exception e) {
						e.printStackTrace();
					}
		}
		return null;
	}

	protected void onFailure(Map<?,?> data){};

	protected void onStart(){ }

	protected void onSuccess(Map<?,?> data){};
	
}
