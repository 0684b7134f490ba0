/*
 * A Runnable that sends one POST through HttpConnecter2 and interprets the JSON reply.
 * bindDataToModel maps respCode, respMsg and respData to the keys code, msg and data, decrypting
 * data with this instance's random key when required. run then checks the outer code and then a
 * bizCode inside data. It calls onSuccess with the map, or doFail with the map or null. A 402 at
 * either level clears the static Config.token.
 */
package com.sh.masterstation.ticket.network;

import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.AESUtil;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.RandomUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 
 * @Description:请求响应数据处理
 */
public class HttpRequest2 implements Runnable {
	public static final String POST = "post";

	private String method = "post";
	private String postStr = "";
	private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
	private ArrayList<File> attachments = new ArrayList<File>();
	// is the data need aes 128datamap params ,default is no
	private boolean needAES = false;
	private boolean needDecrypt = false;
	private String randKey = "";
	private String serviceName;

	@Override
	public void run() {
		String data;
		try {
			if (attachments != null && attachments.size() > 0) {
				data = HttpConnecter2.post(serviceName, formparams, attachments);
			} else {
				data = HttpConnecter2.post(serviceName, postStr, needAES, randKey);
			}
		} catch (Exception e) {
			LogDebugger.exception(e.toString());
			doFail(null);
			return;
		}

		if (data == null) {
			LogDebugger.exception("response data is null.");
			doFail(null);
			return;
		} else {
			// Only the first and last characters are checked. A body such as " {}" or "[1]" goes
			// straight to failure.
			if (data.startsWith("{") && data.endsWith("}")) {
				Map map = bindDataToModel(data, needDecrypt);
				if (map == null) {
					doFail(null);
					return;
				} else {
					// The cast holds because bindDataToModel always stores a String under "code",
					// using "" when respCode is missing.
					String code = (String) map.get("code");

					if (RequestConstant.isResponseSuccess(code)) {
						data = (String) map.get("data");
						
						// An empty or missing data value skips the business check and counts as
						// success.
						if (!StringUtils.isNull(data)) {
							String bizCode = JsonUtils.getValue(data, "bizCode");
							String bizMsg = JsonUtils.getValue(data, "bizMsg");
							
							// A missing bizCode is not treated as an error. For example, a
							// successful outer code with data {"bizCode":"402"} clears the token
							// and calls doFail with code "402".
							if (!StringUtils.isNull(bizCode) && !RequestConstant.isResponseSuccess(bizCode)) {
								if ("402".equals(bizCode)) {
									Config.token = "";
								}

								map.put("code", "" + bizCode);
								// When bizMsg is empty, msg keeps the outer respMsg.
								if(!StringUtils.isNull(bizMsg)){
									map.put("msg", "" + bizMsg);
								}
								doFail(map);
								return;
							}
						}
						onSuccess(map);
					} else {
						// An outer 402 clears the token in the same way before the failure
						// callback.
						if ("402".equals(code)) {
							Config.token = "";
						}
						doFail(map);
					}
				}
			} else {
				LogDebugger.exception("response data is not json format.");
				doFail(null);
				return;
			}
		}
	}

	public HttpRequest2(String serviceName, String postStr, boolean isNeedAES) {
		this.serviceName = serviceName;
		this.method = POST;
		this.postStr = postStr == null ? "" : postStr;
		this.needAES = isNeedAES;
		if (isNeedAES) {
			randKey = RandomUtil.getRandomKey();
			needDecrypt = true;
		}
	}

	public HttpRequest2(String serviceName, String postStr, boolean isNeedAES, boolean isNeedDecrypt) {
		this.serviceName = serviceName;
		this.method = POST;
		this.postStr = postStr == null ? "" : postStr;
		this.needAES = isNeedAES;

		if (isNeedAES) {
			randKey = RandomUtil.getRandomKey();
			needDecrypt = isNeedDecrypt;
		}
	}

	public HttpRequest2(String serviceName, String postStr) {
		this(serviceName, postStr, true);
	}

	public HttpRequest2(String serviceName, ArrayList<NameValuePair> postParams, ArrayList<File> attachments) {
		this.serviceName = serviceName;
		this.method = POST;
		this.formparams = postParams;
		this.attachments = attachments;
		this.needAES = false;
	}

	public void doFail(Map<?, ?> data) {
		onFailure(data);
		return;
	}

	// bind http request data to the model
	public Map bindDataToModel(String data, boolean isNeedDecrypt) {
		// Each field is read in its own try block, so one missing field does not discard the
		// others; each missing field becomes "".
		Map map = new HashMap();
		try {
			JSONObject js = new JSONObject(data);
			try {
				map.put("code", js.getString("respCode"));
			} catch (Exception e) {
				map.put("code", "");
			}
			try {
				map.put("msg", js.getString("respMsg"));
			} catch (Exception e) {
				map.put("msg", "");
			}
			try {

				String respData = js.getString("respData");
				if (isNeedDecrypt && !StringUtils.isNull(randKey)) {
					// need decrypt data
					try {
						// If decryption throws, respData keeps the text as received, and that text
						// is stored.
						respData = AESUtil.decrypt(randKey, respData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				map.put("data", respData);
			} catch (Exception e) {
				map.put("data", "");
			}

			LogDebugger.println("data=" + map.get("data"));
			return map;

		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return null;
		}
	}

	/**
	 * The hooks are empty by default; a subclass overrides them to act on the outcome.
	 */
	protected void onFailure(Map<?, ?> data) {
	};

	protected void onStart() {
	};

	protected void onSuccess(Map<?, ?> data) {
	};

}
