/*
 * Reports a request's start, cancel and finish, identified by its thread id string.
 */
package com.zenvaria.app.readingpen.booyue.net;

/**
 * http请求结果通知接口
 * 
 */
public interface HttpCallback {

	public void onStart(String httpThreadId);

	public void onCancel(String httpThreadId);

	public void onFinish(boolean success, String respond, HttpType type, String httpThreadId);

}
