/*
 * Plain holder for the logged-in user's state, filled from login results and reset by clear(); the
 * two query methods report the bound and visitor flags only while the login manager says a user is
 * logged in.
 */
package com.rensara.sdk.bean;

import com.rensara.sdk.mgr.EGLoginMgr;

/**
 * 用户基本信息
 */
public class EGUserInfo {
	/**
	 * 账号
	 */
	public String account;
	/**
	 * 长id
	 */
	public String longUid;
	/**
	 * 用户静默登陆
	 */
	public boolean silent = false;
	/**
	 * 是否已经绑定邮箱
	 */
	public boolean emailBound = false;
	/**
	 * 是否已经绑定账户
	 */
	public boolean accountBound = false;

	/**
	 * 是否是注册事件
	 */
	public boolean isRegistEvent = false;
	/**
	 * 游客登陆
	 */
	public boolean isVisitor = false;

	/**
	 * 返回码
	 */
	public int code = 2;

	/**
	 * 用户的token
	 */
	public String token;

	/**
	 * 用户的Uid
	 */
	public String uid;

	/**
	 * 第三方账号授权登录类型
	 */
	public String thirdAccountType = null;
	/**
	 * 第三方账号授权登录Uid
	 */
	private String thirdUid = null;
	/**
	 * 用户第三方账号昵称
	 */
	public String thirdNickName = null;
	
	/**
	 * Returns the fields to their defaults, with code back to 2; silent and thirdNickName are left
	 * as they were.
	 */
	public void clear() {
        this.account = null;
        this.longUid = null;
        this.uid = null;
        this.token = null;
        this.emailBound = false;
        this.accountBound = false;
        this.isRegistEvent = false;
        this.isVisitor = false;
        this.code = 2;
        this.thirdAccountType = null;
        this.thirdUid = null;
    }

    public boolean isBindAcc() {
        return EGLoginMgr.getInstance().isLogined() && accountBound;
    }

    /**
     * Shares its name with the isVisitor field but reads false whenever nobody is logged in,
     * whatever the field holds.
     */
    public boolean isVisitor() {
        return EGLoginMgr.getInstance().isLogined() && isVisitor;
    }
}
