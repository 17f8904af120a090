/*
 * Integer keys for the events logged through EGEvent and EGEventMgr. Each value is sent as the
 * event key and also names the local counter "eg_" plus the value, so each value must stay unique.
 * Numbers are not contiguous, and declaration order does not follow numeric order.
 */
package com.rensara.event;

public class EGEventName {

    /*
    EG SDK define
     */
    public final static int EG_REGIST_CLICK_BY_BANNER = 0;
    public final static int REQUEST_PERMISSION_BEGAIN = 39;
    public final static int REQUEST_PERMISSION_COMPELETE = 40;
    public final static int CLICK_ENTYR_EG_LOGIN = 41;
    public final static int EG_LOGIN_SUCCESS = 42;
    /**
     * Numbered 134, far from the other login keys 39 to 45.
     */
    public final static int EG_LOGIN_CLICK = 134;


    /**
     * Registration keys 43 to 45 continue straight after the login key 42.
     */
    public final static int EG_REGIST_CLICK = 43;
    public final static int EG_REGIST_SUCCESS = 44;
    public final static int EG_REGIST_LOGIN_SUCCESS = 45;

    /*third facebook event */
    public final static int CHECK_SERVICE = 46;
    /**
     * Both third-party groups follow one pattern: click, info received, login success, as 47, 48,
     * 49 here and 50, 51, 52 below.
     */
    public final static int CLICK_THIRD_FB = 47;
    public final static int GET_FB_INFO_SUCCESS = 48;
    public final static int FB_LOGIN_SUCCESS = 49;

    /*third google play event */
    public final static int CLICK_THIRD_GP = 50;
    public final static int GET_GP_INFO_SUCCESS = 51;
    public final static int GP_LOGIN_SUCCESS = 52;

    /*guest event */
    public final static int CLICK_GUEST_LOGIN = 53;
    public final static int SHOW_BIND_TIP_FRAGMENT = 54;
    public final static int BIND_TIPS_GUEST_LOGIN = 55;
    public final static int GUEST_LOGIN_SUCCESS = 56;
    public final static int BIND_TIPS_BING_IMMEDIA = 57;

    public final static int CLICK_HERF_ADV = 59;
    public final static int NO_MORE_SHOW_ADV = 60;
    public final static int SHOW_BIND_EG_FROM_SDK = 61;
    public final static int BIND_EG_FROM_SDK_SUCCESS = 62;
    /**
     * SDK and game variants come in pairs such as 61/63 and 62/64, the kind of pair
     * EventBindBySdkOrGame takes as its two keys.
     */
    public final static int SHOW_BIND_EG_FROM_GAME = 63;
    public final static int BIND_EG_FROM_GAME_SUCCESS = 64;

    public final static int GET_FB_INFO_BY_BIND = 67;
    public final static int GET_GP_INFO_BY_BIND = 68;
    public final static int GUEST_BIND_FB_SUCCESS = 69;
    public final static int GUEST_BIND_GP_SUCCESS = 70;
    public final static int GAME_BIND_FB_SUCCESS = 75;
    public final static int GAME_BIND_GP_SUCCESS = 76;

    public final static int REMOVE_BIND_FB_SUCCESS = 79;
    public final static int REMOVE_BIND_GP_SUCCESS = 80;

    /**
     * 84 is declared before 81, because keys are matched by value, not by position.
     */
    public final static int BEGAIN_THIRD_PAY = 84;
    public final static int BEGAIN_BIND_EMAIL = 81;

    //SDK init
    public final static int SDK_INIT = 37;

    public final static int SWICH_ACCOUNT = 82;
    public final static int BEGAIN_PAY = 83;
    public final static int SDK_PAY_SUCCESS = 85;

    public final static int SDK_LOGIN_SUCCESS = 147;
    public final static int OPEN_USER_CENTER = 148;

    public final static int BIND_EG_LOGIN_SUCCESS = 146;

    public final static int CLICK_BIND_THIRD_BIND_FB_SDK = 65;
    public final static int CLICK_BIND_THIRD_BIND_GP_SDK = 66;

    public final static int CLICK_BIND_THIRD_BIND_FB_GAME = 71;
    public final static int CLICK_BIND_THIRD_BIND_GP_GAME = 72;

    public final static int CLICK_REMOVE_BIND_FB = 77;
    public final static int CLICK_REMOVE_BIND_GP = 78;

    /**
     * 58 fills the gap between 57 and 59 though declared last.
     */
    public final static int SHOW_ADERTISE = 58;

    public EGEventName() {
    }


}
