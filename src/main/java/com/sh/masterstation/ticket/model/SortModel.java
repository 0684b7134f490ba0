package com.sh.masterstation.ticket.model;

import org.json.JSONObject;

/**
 * A place to travel from or to: r = name shown, p = province/region, f = "Y" when it may be swapped.
 */
public class SortModel {
	String r = "";
	String p = "";
	String f = "";

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	/** JSON text {"r","p","f"}, read back with JsonUtils.bindData(text, SortModel.class). */
	public String getJsonStr() {
		try {
			JSONObject json = new JSONObject();
			json.put("r", r);
			json.put("p", p);
			json.put("f", f);
			return json.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
