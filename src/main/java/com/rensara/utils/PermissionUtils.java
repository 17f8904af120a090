/*
 * Checks, explains and requests Android runtime permissions through dialogs. requestPermission
 * checks the set, logs a begin event, and then shows one of two dialogs. One explains the need and
 * makes the real request through the Fragment when confirmed. The other is a settings dialog shown
 * once the rationale no longer applies. getRequestPermissionsResult takes the grant results the
 * Fragment receives, logs success, or re-runs the same dialog choice. The static fragShow flag is
 * shared by every call in the process and is cleared only by the explanation dialog.
 * showCpFirstReqPerDilog and showResumeDialog are standalone variants that request through the
 * Activity or send the user to settings.
 */
package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.rensara.event.EGEventName;
import com.rensara.event.EGEvent;
import com.rensara.sdk.mgr.EGSDKMgr;

// 6.0的权限判断工具
public class PermissionUtils {
	private static final String TAG = "PermissionUtils";
	// 权限请求的requestCode
	public final static int PERMISSION_MULTIPLE = 200;

	// 首次申请时弹出说明框，点击允许后置为false
    private static boolean fragShow = true;
    /**
     * A ready-made perArray holding only the external-storage write permission.
     */
    public static String[] perForSdStore = new String[]{
    		Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

	

	/**
	 * 由SDK申请权限，请求结果回调到传入的fragment上
	 * @return 有权限就返回true
	 */
	public static boolean requestPermission(Fragment frag, Activity act, String[] perArray, int perCode) {
		// 判断是否已有权限
		boolean isHasPer = hasSelfPermissions(act, perArray);
		// Only a missing permission triggers the log event and a dialog; when everything is
		// already granted the method returns true with no UI.
		if (!isHasPer) {

			// 记录缺少权限的日志
			EGEvent.getInstance().logEvent( act,EGEventName.REQUEST_PERMISSION_BEGAIN);
			
			// 是否需要展示请求权限的Dialog
			boolean isShow = shouldShowReqRationale(act, perArray);
			// shouldShowRequestPermissionRationale is false both before the first request and
			// after the user picks "don't ask again". fragShow, true until the explanation
			// dialog's confirm is tapped, tells these apart: the first call shows the explanation,
			// and a later false rationale lands on the settings dialog.
			if (isShow || fragShow) {
				showReqPerDilogFirst(frag, act, perArray, perCode);
			} else {
				// 用户已拒绝且不再提示时，弹出提示权限信息的弹框
				showMessageDilog(frag, act, perArray, perCode);
			}
		}
		// False means a dialog was shown; the outcome arrives later in the Fragment's
		// onRequestPermissionsResult with perCode, not in this return value.
		return isHasPer;
	}

	/*
	 * 处理onRequestPermissionsResult()的结果，是否已获得权限
	 */
	 public static boolean getRequestPermissionsResult(Fragment frag, Activity act,
			String [] perArray, int[] grantResults) {

		boolean isGetPermission = true;
		// Only the first grant result is read, so for two permissions [GRANTED, DENIED] takes the
		// success branch here, while isGrantResult checks every entry. An empty array, which
		// Android delivers for an interrupted request, takes the denied branch.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			EGEvent.getInstance().logEvent( act,EGEventName.REQUEST_PERMISSION_COMPELETE);

		} else {
			// 判断是否需要再次弹出请求权限的说明框
			 boolean isShow = shouldShowReqRationale(act, perArray);
			 if (isShow) {
				 // Re-prompts use PERMISSION_MULTIPLE whatever code the first request used, so the
				 // next result comes back with 200.
				 showReqPerDilogFirst(frag, act, perArray, PERMISSION_MULTIPLE);
			 } else {
				 showMessageDilog(frag, act, perArray, PERMISSION_MULTIPLE);
			 }
			isGetPermission = false;
		}
		return isGetPermission;
	}

	// 检测是否拥有全部权限
	public static boolean hasSelfPermissions(Context context, String[] permissions) {
		// Returns at the first permission not granted; an empty array skips the loop and yields
		// true.
		boolean isHasPermission = false;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return isHasPermission;
			}
		}
		isHasPermission = true;
		return isHasPermission;
	}
	 
	public static boolean isGrantResult(int[] grantResults){
		 boolean isGrant = false;
		 // An empty array counts as not granted; otherwise every entry must equal
		 // PERMISSION_GRANTED, so [0, -1] gives false.
		 if(grantResults.length > 0){
			for (int result : grantResults) {
				if(result != PackageManager.PERMISSION_GRANTED){
					return isGrant;
				}
			}
			isGrant = true;
		 }
		 return isGrant;
	 }

	/**
	 * True as soon as any permission in the array needs a rationale; an empty array gives false.
	 */
	public static boolean shouldShowReqRationale(Activity act, String[] perArray) {
		boolean isNeedShow = false;
		for (String permission : perArray) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(act, permission)) {
				isNeedShow = true;
				break;
			}
		}
		return isNeedShow;
	}

    private static void intentSettings(Activity act){
        // Opens this app's system details page, identified by the package: URI, where the user can
        // switch the permission on by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + act.getPackageName());
        intent.setData(uri);
        act.startActivity(intent);
    }
    
	// 权限被拒绝后，提示用户退出或前往设置开启权限
	private static void showMessageDilog(final Fragment frag, final Activity act,
			final String[] perArray, final int permissionCode) {

		// Settings dialog: the positive button calls EGSDKMgr.killProgress and the negative one
		// opens system settings. No permission request is sent from here, so no result callback
		// follows either choice.
		AlertDialog.Builder dialog = new AlertDialog.Builder(act, RUtils.getStyleId(act,"Theme.AppCompat.Light.Dialog.Alert"));
		dialog.setTitle(RUtils.getString(act, "eg_string_user_permission_tips")).setMessage(RUtils.getString(act, "eg_string_user_permission_tips_content"))
		.setPositiveButton(RUtils.getString(act, "eg_string_user_permission_msg_dilog_pro"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
                EGSDKMgr.getInstance().killProgress();
			}
		})
		.setNegativeButton(RUtils.getString(act, "eg_string_user_permission_dilog_nag"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			    intentSettings(act);
			}
		}).create().show();
	}

	// 申请权限前，告知用户为何需要这个权限
	private static void showReqPerDilogFirst(final Fragment frag, final Activity act,
			final String[] perArray, final int permissionCode) {

		// Nothing is shown for a null, finishing or destroyed Activity, so no request is made in
		// that case.
		if (!UiUtil.isFinish(act)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(act, RUtils.getStyleId(act,"Theme.AppCompat.Light.Dialog.Alert"));
			dialog.setTitle(RUtils.getString(act, "eg_string_user_permission_tips"))
					.setMessage(RUtils.getString(act, "eg_string_user_permission_tips_content"))
					.setPositiveButton(RUtils.getString(act, "eg_string_user_permission_dilog_pro"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Cleared before requesting, so later denials without a rationale go
							// to the settings dialog instead of this one.
							fragShow = false;
							// Requesting through the Fragment routes the result to that Fragment's
							// onRequestPermissionsResult rather than the Activity's.
							frag.requestPermissions(perArray, permissionCode);
						}
					})
					.setNegativeButton(RUtils.getString(act, "eg_string_user_permission_dilog_nag_onece"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Declining only closes the dialog. No request is sent, no callback
							// arrives, and fragShow stays true, so the next requestPermission
							// shows this dialog again.
							dialog.dismiss();
						}
					}).create().show();
		}
	}
	
	private static boolean isCpDoCheck = false;
	public static void showCpFirstReqPerDilog(final Activity act, final String[] perArray) {
		
		if (!UiUtil.isFinish(act)) {
			// Not cancelable, so back or outside taps can't close it; the user must either request
			// or go through killProgress. Unlike the Fragment path, fragShow is left unchanged.
			new AlertDialog.Builder(act, RUtils.getStyleId(act,"Theme.AppCompat.Light.Dialog.Alert"))
					.setCancelable(false)
					.setTitle(RUtils.getString(act, "eg_string_user_permission_tips"))
					.setMessage(RUtils.getString(act, "eg_string_user_permission_tips_content"))
					.setPositiveButton(RUtils.getString(act, "eg_string_user_permission_dilog_pro"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Activity-level request, so the result reaches the Activity's
							// onRequestPermissionsResult with code 200.
							ActivityCompat.requestPermissions(act, perArray, PERMISSION_MULTIPLE);
						}
					})
					.setNegativeButton(RUtils.getString(act, "eg_string_user_permission_msg_dilog_pro"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							EGSDKMgr.getInstance().killProgress();
						}
					}).create().show();
		}
	}
	
	/**
	 * 重返游戏的检测权限弹框
	 * @param act
	 * @return Activity已结束时返回null
	 */
	public static AlertDialog showResumeDialog(final Activity act){
        if (UiUtil.isFinish(act)) {
            return null;
        }
        
        // Reset for each new dialog and set only when the user picks the settings button,
        // recording which choice this dialog ended with.
        isCpDoCheck = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(act, RUtils.getStyleId(act, "Theme.AppCompat.Light.Dialog.Alert"));
        builder.setCancelable(false)
                .setTitle(RUtils.getString(act,"eg_string_user_permission_tips"))
                .setMessage(RUtils.getString(act, "eg_string_user_permission_tips_content"))
                .setPositiveButton(RUtils.getString(act, "eg_string_user_permission_dilog_nag"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	isCpDoCheck = true;
                        intentSettings(act);
                    }
                })
                .setNegativeButton(RUtils.getString(act, "eg_string_user_permission_msg_dilog_pro"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Sets the shared EGSDKMgr.showPerDialog field to -1 before killProgress
                    	// is called.
                    	EGSDKMgr.showPerDialog = -1;
                        EGSDKMgr.getInstance().killProgress();
                    }
                });

        // Returned without being shown; the caller calls show() and can keep the reference.
        return builder.create();
	}

}
