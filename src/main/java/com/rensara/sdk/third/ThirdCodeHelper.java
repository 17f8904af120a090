/*
 * Holds shared integer codes: results for Facebook requests, plus a few request codes and the
 * platform's RESULT_OK.
 */
package com.rensara.sdk.third;

import android.app.Activity;

public class ThirdCodeHelper {
	/**
	 * 请求状态码
	 */
	public static final int REQUEST_INVITE = 0;
	/**
	 * This has the same value, 0, as REQUEST_INVITE, so a single int cannot tell the two apart.
	 */
	public static final int FB_CODE_SUCCESS = 0;
	public static final int FB_CODE_FAILE = -1;
	/**
	 * 取消请求
	 */
	public static final int FB_CODE_CANCLE = -2;
	/**
	 * 没有绑定Facebook
	 */
	public static final int FB_CODE_NO_BIND_FB = -3;
	/**
	 * 没有Facebook好友
	 */
	public static final int FB_CODE_NO_FB_FRIENDS = 1;

	public static final int RESULT_OK = Activity.RESULT_OK;

	public static final int RC_SIGN_IN = 9001;

	public static final int RC_GET_TOKEN = 9002;

}
