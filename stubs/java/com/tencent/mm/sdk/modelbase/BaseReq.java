// STAND-IN for the WeChat SDK's BaseReq (the SDK is not available here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
	public String openId;

	public abstract int getType();
}
