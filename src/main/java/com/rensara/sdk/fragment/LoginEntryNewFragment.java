/*
 * Shows the first-login entry screen, with four login choices (own account, Facebook, Google,
 * guest) and a close button. A click logs an analytics event, stores its choice in loginType and
 * passes through a storage-permission gate. When the permission is already granted, or is granted
 * later in onRequestPermissionsResult, doLoginByType dispatches on the stored string. Facebook and
 * Google record the last login type and hand mGetTokenCallback to NetWorkMgr. Guest login first
 * makes sure a device id is stored locally or fetched from the network, then asks the server
 * whether the device is bound to an account and shows a tip, logs in as guest or toasts an error.
 * loginType is the only state that carries the user's choice across the asynchronous permission
 * request.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.rensara.event.EGEventName;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.EGCallback;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.LoginMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.RUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class LoginEntryNewFragment extends BaseFragment {

    private View view;
    private static String TAG = LoginEntryNewFragment.class.getSimpleName();
    private LinearLayout egLoginLl;
    private LinearLayout gpLoginLl;
    private LinearLayout fbLoginLl;
    private LinearLayout guestLoginLl;
    private Activity mActivity;
    private ImageButton closeBtn;
    /**
     * Holds one of "eg", "fast", "fb" or "gp"; it must be set before loginType() runs, because the
     * permission callback reads it later to know which login to start.
     */
    private String loginType = "eg";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated with no parent; getView searches this view, so every lookup has to come after
        // this line.
        view = View.inflate(context, RUtils.getLayoutId(context, "eg_new_account_first_login_fragment_layout"), null);

        fbLoginLl = (LinearLayout) getView("eg_new_entry_login_fb_ll");
        egLoginLl = (LinearLayout) getView("eg_new_entry_login_eg_ll");
        gpLoginLl = (LinearLayout) getView("eg_new_entry_login_gp_ll");
        closeBtn = (ImageButton) getView("eg_new_switch_login_entry_close");
        guestLoginLl = (LinearLayout) getView("eg_new_entry_login_guest_ll");
        return view;
    }


    /**
     * Resolves the view id from its resource name at runtime; findViewById returns null if the
     * name is not in this layout, so the casts in onCreateView need each name to exist there.
     */
    private View getView(String name) {

        return view.findViewById(RUtils.getViewId(mActivity, name));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only PERMISSION_MULTIPLE belongs to this screen; the login goes on only when
        // PermissionUtils reports the result as granted, otherwise the click simply ends here.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_MULTIPLE:
                if (PermissionUtils.getRequestPermissionsResult(this, mActivity, permissions, grantResults)) {
                    doLoginByType();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 登录前先验证权限
     */
    private void loginType() {
        // A true result means the permission is already held and the login starts at once;
        // otherwise it resumes in onRequestPermissionsResult under the same request code.
        if (PermissionUtils.requestPermission(this, mActivity, PermissionUtils.perForSdStore, PermissionUtils.PERMISSION_MULTIPLE)) {
            doLoginByType();
        }

    }

    /**
     * 根据登录类型进行做登录初始化操作
     */
    private void doLoginByType() {
        // Any value other than "eg" goes to fastDoLoginByType, which ignores values it does not
        // know.
        if (!"eg".equals(loginType)) {
            fastDoLoginByType();
        } else {
            egLogin();
        }
    }

    /**
     * 快速登录、FB、GP 三种登录放在同一个方法中执行
     */
    public void fastDoLoginByType() {
        if ("fast".equals(loginType)) {
            fastLogin();
        } else if ("fb".equals(loginType)) {
            fbEntryLogin();
        } else if ("gp".equals(loginType)) {
            gpEntryLogin();
        }
    }

    /**
     * 获取 android id
     */
    public void getAndroidID(final Activity context) {

        // A null or empty stored id means no device id yet, so the else branch fetches one before
        // the binding check.
        final String android_id = EGFileUtils.readString(context, EGFileUtils.EG_SDK_DEVICEID);
        //android id 已存在则直接查询绑定类型
        if (!"".equals(android_id) && android_id != null) {

            //显示加载条
            UiUtil.showLoading(context);

            // The loading bar shown above is dismissed in checkBindType's callback on success or
            // error; on NO_RELATED it stays up while the guest token request runs.
            checkBindType();

        } else {
            UiUtil.showLoading(context);
            //否则先获取 android id，成功后再查询绑定类型
            NetWorkMgr.getInstance().
                    getAndroidId(context, new NetWorkMgr.EGNetCallBack() {
                        @Override
                        public void onResult(int code, NetWorkMgr.NetworkResult result) {
                            // Code 0 means the device id was obtained; any other code closes the
                            // loading bar and toasts the message mapped from that code.
                            if (code == 0) {
                                checkBindType();
                            } else {
                                // 隐藏加载条
                                UiUtil.dissmissLoading(context);
                                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                            }
                        }
                    });
        }

    }

    /**
     * 查询该游客曾经是否绑定过，
     * 绑定过则展示相应的提示
     */
    private void checkBindType() {
        //从服务器获取是否有关联方式；
        NetWorkMgr.getInstance().getRelatedType(new EGCallback.RelatTypeCallback() {
            @Override
            public void onRelatType(int code, int type) {
                // 0 means the device is bound and type selects the tip; NO_RELATED means no
                // binding, so it logs in as a guest; any other code is an error that is toasted.
                switch (code) {
                    case 0:
                        UiUtil.dissmissLoading(mActivity);
                        showDialogByType(type);
                        break;
                    case StateCodeUtil.NO_RELATED:
                        //无绑定关系,直接以设备方式登录
                        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GUEST);
                        // The last login type is set to guest before the token request, and the
                        // loading bar is left showing.
                        NetWorkMgr.getInstance().getTokenDevice(mGetTokenCallback);
                        break;
                    default:
                        UiUtil.dissmissLoading(mActivity);
                        UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                        break;

                }
            }
        });
    }

    /**
     * 根据type展示不同的提示信息
     */
    private void showDialogByType(int type) {
        String conMsg;
        // For example, LOGIN_TYPE_GP picks the Google message; any type other than FB or GP,
        // including an unknown one, falls back to the default message.
        switch (type) {
            case LoginMgr.LOGIN_TYPE_FB:
                conMsg = RUtils.getString(context, "eg_new_login_guest_related_dialog_msg_fb");
                break;
            case LoginMgr.LOGIN_TYPE_GP:
                conMsg = RUtils.getString(context, "eg_new_login_guest_related_dialog_msg_gp");
                break;
            default:
                conMsg = RUtils.getString(context, "eg_new_login_guest_related_dialog_msg_seasun");
                break;
        }
        UiUtil.showTipsGuestBound(mActivity, conMsg);
    }

    /**
     * google 登陆
     */
    private void gpEntryLogin() {
        // Records Google as the last login type before the network login starts, and the shared
        // callback handles the token result.
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_GP);
        NetWorkMgr.getInstance().loginGp(mGetTokenCallback);
    }

    /**
     * 用作 facebook 用户登陆按钮事件
     */
    private void fbEntryLogin() {
        EGLoginMgr.getInstance().setLastLoginType(LoginMgr.LOGIN_TYPE_FB);
        NetWorkMgr.getInstance().loginFb(mGetTokenCallback);
    }

    /**
     * 用作 Eg 用户登陆按钮事件
     */
    private void egLogin() {
        //标记当前不是从已有账号页面进入登录
        EGLoginMgr.getInstance().isBackLoginHad = false;
        // isBackLoginHad false tells the login page it was opened from this entry screen and not
        // from the had-account screen; the dialog then switches to the "Login" fragment.
        NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
    }

    /**
     * 快速登陆（游客）
     */
    private void fastLogin() {
        //获取 AndroidId
        getAndroidID(mActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Listeners are wired before super; indexes 0 to 3 identify each button to setLoginImage
        // in the same order as the had-account screen, which stops at 2.
        initListeners();
        setLoginImage(egLoginLl, 0);
        setLoginImage(fbLoginLl, 1);
        setLoginImage(gpLoginLl, 2);
        setLoginImage(guestLoginLl, 3);
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressLint("NewApi")
    private void initListeners() {
        EGUtil.log(TAG, TAG + "--------->initListeners");
        //关闭自动登陆
        EGLoginMgr.getInstance().setAutoLogin(false);

        // Every button follows the same order: log its event, store its type, then pass through
        // the permission gate.
        egLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "---- egLogin");
                egEvent.logEvent(context, EGEventName.CLICK_ENTYR_EG_LOGIN);
                loginType = "eg";
                loginType();
            }
        });
        guestLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- fastLogin");
                egEvent.logEvent(context, EGEventName.CLICK_GUEST_LOGIN);
                loginType = "fast";
                loginType();
            }
        });
        fbLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + "---- facebookLogin");

                egEvent.logEvent(context, EGEventName.CLICK_THIRD_FB);
                loginType = "fb";
                loginType();
            }
        });
        gpLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                egEvent.logEvent(context, EGEventName.CLICK_THIRD_GP);
                loginType = "gp";
                loginType();
            }
        });

        /**
         * 关闭登陆面板
         */
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the host activity, and the check skips it when the fragment has
                // no activity.
                if(mActivity != null){
                    mActivity.finish();
                }
            }
        });

    }

}
