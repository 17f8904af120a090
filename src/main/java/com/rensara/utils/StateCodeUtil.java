/*
 * Turns numeric server and client status codes into localized message text for display.
 * getStringByCode switches over the known codes, and each resolves a string resource by name
 * through RUtils. Any other code falls back to a generic message with the number appended. The
 * constants hold the code values, and the public ones are visible to other classes.
 */
package com.rensara.utils;

import android.app.Activity;

/**
 * 状态码转换为提示文字的工具类
 *
 */
public class StateCodeUtil {

    /** 操作成功 **/
	public static final int OPERATOR_SUCCESS = 0;
	/** 服务器错误 **/
	public static final int SERVER_ERROR = -1;
    public static final int NO_RELATED = 1004;
    
    public static final int NO_NETWORK = -200;
    public static final int PWD_ERROR = 1002;
    
    public static final int NO_GOOGLE_KEY = 4018;
    public static final int NOT_BIND_EMAIL = 1014;
    public static final int CODE_FAIL = 2;
    public static final int ACCESS_TOKEN_ERROR = -4;
    
    
    
    // 用户不存在
    private static final int USER_NO_EXISTS_ERROR = 1001;
    /**
     * Every value used as a case label must stay distinct, because Java rejects a switch with two
     * equal case constants.
     */
    private static final int THIRD_ALREADY_BINDED = 1003;
    private static final int DATA_INCONSISTENCY = -5; // 数据不一致。
    // 接口签名错误
    private static final int SIGN_ERROR = -3;
    // 请求参数错误
    private static final int PARAM_ERROR = -2;
    private static final int SWITCH_OFF = -6;
    
    // 登陆黑名单限制
    private static final int BLACKLIST_LIMIT = 1005;
    // Google验证不通过
    private static final int GOOGLE_VERIFY_ERROR = 2006;
    // 账号已存在
    private static final int ALEADY_EXISTED = 1006;
    private static final int ALREADY_BINDED_THIRD = 1007;
    private static final int HAS_ALEADY_NAME = 1008;
    // 邮箱错误
    private static final int EMAIL_ERRRO = 1015;
    // 该账号已经绑定了email,无法再次绑定
    private static final int ACC_ALREADY_BINDED_MAIL = 1009;
    private static final int ALREADY_BINDED = 1010;
    // 余额不足，无法支付
    private static final int EG_NOT_ENOUGH = 2010;
    // 支付失败
    private static final int GOODS_PAY_FAIL = 2012;
    // 当月本产品超过单账号订单有效次数
    private static final int REACH_MAX_PUR_TIMES = 2017;
    // 当月超过单账号订单有效次数
    private static final int REACH_MAX_ALL_TIMES = 2018;
    // App信息未找到
    private static final int NO_SUCH_APPINFO = 3002;

    

    
    /**
     * 不同状态码转对应的提示文字，未知状态码显示通用提示加状态码
     * @param act
     * @param stateCode
     * @return
     */
    public static String getStringByCode(Activity act,int stateCode){
        String result = "";
        // Twenty codes have their own message. SERVER_ERROR, SIGN_ERROR, PARAM_ERROR,
        // ACCESS_TOKEN_ERROR, DATA_INCONSISTENCY, SWITCH_OFF, NO_RELATED and NO_GOOGLE_KEY have no
        // case and reach the default branch.
        switch (stateCode) {
        case OPERATOR_SUCCESS:
        	// Success has its own message too, so callers can show the text for code 0 directly.
        	result = getString(act, "eg_new_string_operator_success");
        	break;

/**
 * Login
 */
        case USER_NO_EXISTS_ERROR:
        	result = getString(act, "eg_new_string_user_unexist_error");
        	break;
        case PWD_ERROR:
        	result = getString(act, "eg_new_string_password_error");
        	break;
        case BLACKLIST_LIMIT:
        	result = getString(act, "eg_new_user_blacklist_limit");
        	break;

/**
 * 绑定第三方账号
 */
        case THIRD_ALREADY_BINDED:
        	result = getString(act, "eg_new_string_third_already_binded");
        	break;
        case ALREADY_BINDED_THIRD:
        	result = getString(act, "eg_new_string_already_bind_third");
        	break;
        case HAS_ALEADY_NAME:
        	result = getString(act, "eg_new_has_aleady_relate_acc");
        	break;

        
/**
 * 支付
 */
        case EG_NOT_ENOUGH:
        	result = getString(act, "eg_new_string_eg_not_enough");
        	break;
        	
        case GOODS_PAY_FAIL:
        	result = getString(act, "eg_new_string_google_pay_fail_error");
        	break;

/**
 * 绑定Email
 */
        case EMAIL_ERRRO:
        	result = getString(act, "eg_new_string_email_error");
        	break;

        case ACC_ALREADY_BINDED_MAIL:
        	result = getString(act, "eg_new_user_acc_already_banded_email_tips");
        	break;
        case NOT_BIND_EMAIL:
        	result = getString(act, "eg_new_string_not_binding_email_error");
        	break;
        case ALEADY_EXISTED:
        	result = getString(act, "eg_new_string_user_exist_error");
        	break;

        
        case ALREADY_BINDED:
        	result = getString(act, "eg_new_string_already_bind");
        	break;
/**
 * google验证
 */
        case GOOGLE_VERIFY_ERROR:
        	result = getString(act, "eg_new_string_google_verify_not_pass");
        	break;
        	
        
/**
 * 混合
 */
        case REACH_MAX_PUR_TIMES:
        	result = getString(act, "eg_new_order_reach_per_max_tips");
        	break;
        case REACH_MAX_ALL_TIMES:
        	result = getString(act, "eg_new_order_reach_all_max_tips");
        	break;
        
        case NO_SUCH_APPINFO:
        	result = getString(act, "eg_new_string_no_such_appinfo");
        	break;

        /**
         * 客户端网络异常
         */
        case NO_NETWORK:
        	result = getString(act, "eg_new_string_network_error");
        	break;
        	
        case CODE_FAIL:
        	result = getString(act, "eg_new_error_get_fb_login_tips");
        	break;

        default:
        	// Unknown codes keep the number visible. For -3 the result is the generic tip text
        	// followed directly by "-3", with no separator added here.
        	result = getString(act, "eg_new_code_error_public_tips") + stateCode;
            break;
        }
        // Every branch, default included, reassigns result, so the initial empty string is never
        // what gets returned.
        return result;
    }


    
    
    
	/**
	 * Every case reads its text through this same lookup by resource name.
	 */
	private static String getString(Activity act, String string) {
		return RUtils.getString(act, string);
	}

}
