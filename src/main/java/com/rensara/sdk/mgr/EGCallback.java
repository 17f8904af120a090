/*
 * Groups single-method callback interfaces through which the managers receive asynchronous
 * results, mostly a status code with a payload.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.bean.AdvInfo;
import com.rensara.sdk.bean.BindInfo;
import com.rensara.sdk.bean.EGUserInfo;
import com.rensara.sdk.bean.TokenInfo;

import java.util.Map;

public interface EGCallback {

    public interface AdvCallback{
        /**
         * AdvMgr treats code 0 as success and turns any other code into a toast via StateCodeUtil;
         * a null advInfo counts as no ad in isHasAdv.
         */
        void onAdvResult(int code,AdvInfo advInfo);
    }

    public interface LoginCallback{
        void onLoginResult(int resultCode,EGUserInfo userInfo);
    }

    public interface GetTokenCallback{
        void onTokenResult(int code,TokenInfo tokenInfo);
    }

    public interface ActCallBack{
        void getActUrl(int code,String url);
    }

    public interface RelatTypeCallback{
        void onRelatType(int code,int type);
    }

    public interface CheckOneOrderCallback{
        void onCheckOsResult(Map<String,Boolean> osMap);
    }

    public interface BindInfoCallback{
        void onBindInfoResult(int code,BindInfo info);
    }

    public interface GetFbCPUidCallback{
        void onGetUidResult(Map<String,String> map);
    }

}
