/*
 * UI helpers for toasts, a single shared loading dialog, confirm-only alerts and hiding the
 * navigation bar. Many methods guard with isFinish, so calls for a null, finishing or destroyed
 * Activity do nothing. Several post their work with runOnUiThread so background threads can call
 * them. showLoading and dissmissLoading share the static mDialog: each show replaces any dialog
 * still showing, and each dismiss clears the reference. Themes, layouts and view ids are resolved
 * by name at runtime, so the named resources must exist in the app package.
 */
package com.rensara.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensara.sdk.activity.NewMainDialogActivity;

/**
 * UI工具类
 */
public class UiUtil {
    private final static String TAG = "UiUtil";
    /**
     * Only one loading dialog is tracked; a second showLoading dismisses the earlier one first.
     */
    private static Dialog mDialog;

    /**
     * 显示提示框
     */
    public static void showToast(final Activity act,int resId) {
        // A null Activity is ignored silently. The resource string is read on the calling thread,
        // and the String overload posts the toast itself to the UI thread.
        if(act != null){
            String resString = act.getResources().getString(resId);
            showToast(act,resString);
        }
    }
    public static void showToast(final Activity act,final String message) {
        if(act != null){
        	// Posting lets worker threads call this; runOnUiThread runs the code at once when
        	// already on the UI thread.
        	act.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			
        			Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
        		}
        	});
        }
    }

    /**
     * 展示Login等待框
     */
    public static void showLoading(final Activity mActivity, final String dialogString, final boolean cancelable) {

        // Checked on the calling thread when the call is made; the Activity may still finish
        // before the posted runnable runs.
        if (!isFinish(mActivity)) {
        	mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    // The dialog theme and the eg_progress_dialog layout are looked up by name.
                    // The text view inside must carry the eg_progress_text id for setText to reach
                    // it.
                    mDialog = new Dialog(mActivity,
                            mActivity.getResources().getIdentifier("EGThemeDialog", "style",
                                    mActivity.getPackageName()));
                    mDialog.setContentView(mActivity.getResources()
                                    .getIdentifier("eg_progress_dialog", "layout", mActivity.getPackageName()));
                    TextView tv = ((TextView) mDialog.findViewById(mActivity.getResources()
                            .getIdentifier("eg_progress_text", "id", mActivity.getPackageName())));
                    tv.setText(dialogString);
                    tv.setTextColor(Color.WHITE);
                    // With cancelable true, back can close the dialog, yet mDialog keeps pointing
                    // to it until dissmissLoading or the next showLoading.
                    mDialog.setCancelable(cancelable);
                    mDialog.show();
                }
            });
        }

    }

    /**
     * isDestroyed exists from API 17 on; the annotation silences the lint warning about that call.
     */
    @SuppressLint("NewApi")
    public static boolean isFinish(Activity mActivity) {
        // Activity为空、已经被关闭、或者创建后被销毁
        return mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed();
    }

    public static void showLoading(Activity mActivity, String dialogString) {
        if (!isFinish(mActivity)) {
            // Loading dialogs opened through this overload can be closed with back.
            showLoading(mActivity, dialogString, true);
        }
    }

    public static void showLoading(Activity mActivity) {
        if (!isFinish(mActivity)) {
            // The default text is the login-loading string.
            showLoading(mActivity, RUtils.getString(mActivity,"eg_string_user_login_loading"));
        }
    }

    public static void dissmissLoading(final Activity mActivity) {
        // Checked on the UI thread, after a showLoading posted before this call has run.
        if (!isFinish(mActivity)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Cleared even when already null, so a second dismiss does nothing and the
                    // next showLoading has nothing to replace.
                    mDialog = null;
                }
            });
        }
    }

    /**
     * 弹出只有确认按钮的提示框
     * @param activity
     * @param message
     * @param isFinishActivity 点击确认后是否关闭Activity
     */
    private static void showAlertDialog(final Activity activity, String message,
            final boolean isFinishActivity) {

        // Built and shown directly rather than posted, so callers need to be on the UI thread,
        // unlike showTipsGuestBound.
        if (!isFinish(activity)) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity,
                    RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert"));
            dialog.setMessage(message).setPositiveButton(
                    RUtils.getString(activity, "eg_string_alter_tips_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Only showGpConnetFail passes true, so confirming that alert closes
                            // the whole Activity; showRmBindTips passes false and leaves the
                            // Activity open.
                            if (isFinishActivity) {
                                EGUtil.log(TAG, "know the google play acc not availe...");
                                activity.finish();
                            } else {
                                EGUtil.log(TAG, "know the remove bound tips...");
                            }
                        }
                    }).create().show();

        }
    }

    /**
     * 隐藏底部的虚拟按键
     * @param activity
     */
    public static void hideBottomUiMenu(Activity activity) {
        // 隐藏虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower
                                                                        // api
            View v = activity.getWindow().getDecorView();
            // API 12 to 18 only hide the navigation bar, which comes back on the next touch; API
            // 11 and below get no change.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // for new api versions.
            View decorView = activity.getWindow().getDecorView();
            // From API 19 on, immersive sticky keeps the bar hidden. A swipe shows it briefly, and
            // it hides again without the app setting the flags anew.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav
                                                                  // bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    // Google服务连接失败
    public static void showGpConnetFail(Activity act) {
        showAlertDialog(act, RUtils.getString(act, "eg_string_gp_no_account_tip_message"), true);
    }
    
    // 显示去掉游客绑定后的提示信息
    public static void showRmBindTips(Activity act) {
        showAlertDialog(act, RUtils.getString(act, "eg_new_string_remove_bind_dialog_tips"), false);
    }
    
    
    
    
    
    
    // 在UI线程显示提示信息
    public static void showTipsGuestBound(final Activity activity, final String message) {
        // Posted to the UI thread, so this confirm-only alert works from background threads; its
        // button only dismisses.
        if (!isFinish(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity, RUtils.getStyleId(activity,"Theme.AppCompat.Light.Dialog.Alert"));
                    dialog.setMessage(message).setPositiveButton(RUtils.getString(activity, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }})
                    .create().show();
                }
            });
            
        }
    }
    
    
    /**
     * 已有账号时提示切换账号，确认后打开切换账号界面
     */
	public static void showSwitchAccTips(final Activity act) {
        // Built and shown on the calling thread, with the theme id looked up by name directly
        // instead of through RUtils.getStyleId.
        AlertDialog.Builder dialog = new AlertDialog.Builder(act, act.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", act.getPackageName()));
		dialog.setTitle( RUtils.getString(act, "eg_new_login_switch_already_has_tips_title"))
				.setMessage( RUtils.getString(act, "eg_new_login_switch_already_has_tips_message"))
				.setPositiveButton(RUtils.getString(act, "eg_string_alter_tips_confirm"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Confirming asks the NewMainDialogActivity instance to create the
						// "SwitchHad" fragment; the negative button only dismisses.
						NewMainDialogActivity.getInstance().createFragmentForDialog("SwitchHad");
					}
				})
				.setNegativeButton(RUtils.getString(act, "eg_string_user_permission_dilog_nag_onece"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create().show();
    }

}
