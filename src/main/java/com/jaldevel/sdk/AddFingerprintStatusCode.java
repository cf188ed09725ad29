/*
 * Enumerates fingerprint enrollment outcomes, each bound to a fixed integer code returned by
 * getCode.
 */
package com.jaldevel.sdk;

public enum AddFingerprintStatusCode {
	COMPLETED(1),//添加指纹完成
	FAILED(2),//添加指纹失败
	ALREADY_EXIST(3),//指纹已存在
	CONTINUE(0);//请继续录入指纹
	private int code;
	private AddFingerprintStatusCode(int code){
		this.code = code;
	}
	
	public int getCode(){
		return code;
	}
}
