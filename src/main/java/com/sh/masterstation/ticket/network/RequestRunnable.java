/*
 * Runs one HTTP request on whatever thread executes it and reports the outcome through two
 * overridable hooks. run() sends a GET with the form parameters appended as an encoded query
 * string, or a POST with them passed separately. It then turns the response text into a
 * status/msg/data map through JsonUtils. Subclasses override onSuccess and onFailure, which are
 * called on the same thread as run().
 */
package com.sh.masterstation.ticket.network;

import android.net.Uri;

import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.MD5Util;
import com.sh.masterstation.ticket.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

public class RequestRunnable implements Runnable {

	private String uri;
	private String method = GET;
	private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
	private ArrayList<File> attachments = new ArrayList<File>();

	public final String TAG = "Request";
	public static final String GET = "get";
	public static final String POST = "post";

	public RequestRunnable(String _uri, String _method, ArrayList<NameValuePair> _formparams) {
		uri = _uri;
		method = _method;
		formparams = _formparams;
	}

	public RequestRunnable(String _uri, String _method, ArrayList<NameValuePair> _formparams, ArrayList<File> _attachments) {
		uri = _uri;
		method = _method;
		formparams = _formparams;
		attachments = _attachments;
	}

	/**
	 * Shorthand for a GET with no parameters; null params leave the URI unchanged in getFullUri.
	 */
	public RequestRunnable(String _uri) {
		this(_uri, GET, null);
	}

	@Override
	public void run() {
		System.out.println(TAG + " " + uri);
		String code = MD5Util.md5(getFullUri(uri, formparams));
		
		String content = null;
		try {
			// Compared case-sensitively against "get" and "post". Any other value, or an exception
			// thrown here, leaves content null, so the run ends in onFailure.
			if (method.equals(GET)) {
				content = HttpConnecter.get(getFullUri(uri, formparams));
			} else if (method.equals(POST)) {
				content = HttpConnecter.post(uri, formparams);
			}
		} catch (Exception ex) {
			// Errors are logged and swallowed, so a network failure reaches the non-JSON branch
			// below.
			LogDebugger.error(TAG, ex.toString());
		}
		
		Map<?, ?> res = new HashMap<Object, Object>();
		// This is only a brace check, not a parse. An HTML error page fails it, and onFailure gets
		// a locally built map with status "false" and a fixed message.
		if (content == null || !content.startsWith("{") || !content.endsWith("}")) {
			LogDebugger.exception("response data is not json format." + (content == null ? "null" : content));
			
			((Map<Object, Object>) res).put("status", "false");
			((Map<Object, Object>) res).put("msg", "网络不好，操作失败");
			onFailure(res);
			
			return;
		}

		res = JsonUtils.bindDataToModel(content);
		String status = (String) res.get("status");
		// The status must begin with "true": "true" succeeds, while "false" or the empty status
		// from a missing resultFlag fails.
		if (StringUtils.isNull(status) || !status.startsWith("true")) {
			onFailure(res);
			return;
		}

		onSuccess(res);
	}

	protected void onSuccess(Map<?, ?> res) {
	}

	protected void onFailure(Map<?, ?> res) {
	}

	/**
	 * Joins the parameters as name=value pairs separated by &, encoding each side with Uri.encode.
	 * For example, [(a,1),(b,x y)] gives uri?a=1&b=x%20y.
	 */
	public String getFullUri(String _uri, ArrayList<NameValuePair> params) {
		if (params != null && params.size() > 0) {
			_uri = _uri + "?";
			for (int i = 0; i < params.size(); i++) {
				if (i == 0) {
					;
				} else {
					_uri += "&";
				}
				NameValuePair pair = params.get(i);
				_uri += Uri.encode(pair.getName()) + "=" + Uri.encode(pair.getValue());
			}
		}
		return _uri;
	}
}
