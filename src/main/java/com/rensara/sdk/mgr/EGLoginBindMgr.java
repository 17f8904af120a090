/*
 * Holds one lazily created instance whose public mBindInfo lets other classes share a BindInfo; it
 * has no other behavior.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.bean.BindInfo;

/**
 * 账号绑定
 */
public class EGLoginBindMgr {
    private static final String TAG = "EGLoginBindMgr";
    private static EGLoginBindMgr mInstance;
    public BindInfo mBindInfo;


    public static EGLoginBindMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGLoginBindMgr();
        }
        return mInstance;
    }

}
