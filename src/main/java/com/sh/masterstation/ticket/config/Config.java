package com.sh.masterstation.ticket.config;

import android.content.Context;

import com.sh.masterstation.ticket.model.CollentionModel;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.ObjectMapper;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Server settings and the session kept by the app: the server addresses, the service's RSA
 * public key, the login token, the bus settings, the stored member and the search history.
 */
public class Config {

	/** Base address of the web pages and of the signed-URL calls. */
	public static String DOMAIN = "http://localhost:8787/";
	/** The one address every encrypted service call (HttpRequest2) is posted to. */
	public static String DOMAIN_SERVICE = "http://localhost:8787/service";
	/** Base64 X.509 RSA public key of the service; encrypts each call's AES key. */
	public static final String SERVICE_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC94NJt/48dAQYT9TuJEuu+lbetJQ7n2HvhX9ZGl5S2mPi6Tz/n8HHfm/9XBNdtlFLJoOebPQcSuRAje6kCdlVhJz8L42aqYzWm/nVj+1e+s7Z7MJaH0pRLQ6FujnREGog5KYVV3Ehlo18nFsqTug7eGNVwWvX21vCrG9llxLq+mQIDAQAB";

	/** Login token, sent as "Authorization: Bearer_<token>"; empty when logged out. */
	public static String token = "";
	/** JSON text of the baseInfo.getBusiPara answer. */
	public static String busConfig = "";

	private static final String SHARE_USER = "SHARE_USER";
	private static final String SHARE_COLLECTIONS = "SHARE_COLLECTIONS";

	/** The stored member; an empty UserModel when none is stored. */
	public static UserModel getUser(Context context) {
		String json = SharedUtil.getSharedPreferencesValue(context, SHARE_USER, "");
		UserModel user = StringUtils.isNull(json) ? null : JsonUtils.bindData(json, UserModel.class);
		return user == null ? new UserModel() : user;
	}

	public static void setUser(Context context, UserModel user) {
		SharedUtil.setSharedPreferences(context, SHARE_USER, user == null ? "" : ObjectMapper.bindJson(user));
	}

	/** The searched routes ("<start>-<end>-<p>"), newest first, as CollentionModel. */
	public static ArrayList<Object> getCollections(Context context) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (String allPos : readCollections(context)) {
			list.add(new CollentionModel(allPos));
		}
		return list;
	}

	/** Puts the route first in the history, dropping an earlier copy of it. */
	public static void saveCollection(Context context, String allPos) {
		ArrayList<String> all = readCollections(context);
		all.remove(allPos);
		all.add(0, allPos);
		SharedUtil.setSharedPreferences(context, SHARE_COLLECTIONS, new JSONArray(all).toString());
	}

	public static void clearCollection(Context context) {
		SharedUtil.setSharedPreferences(context, SHARE_COLLECTIONS, "");
	}

	private static ArrayList<String> readCollections(Context context) {
		ArrayList<String> all = new ArrayList<String>();
		String json = SharedUtil.getSharedPreferencesValue(context, SHARE_COLLECTIONS, "");
		if (StringUtils.isNull(json))
			return all;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				all.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		return all;
	}
}
