/*
 * Maps a numeric screen code to a new instance of the matching BaseFragment subclass, building a
 * fresh fragment on every call. Codes 101 to 104 and 1103 and 1105 give login screens, and 2101 to
 * 2107 give payment and binding screens. Any other code yields null, so callers must check the
 * result before use.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.LoginBandingEGAccountFragment;
import com.rensara.sdk.fragment.LoginBandingEmailFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.LoginFindPwdByEmailFragment;
import com.rensara.sdk.fragment.LoginHadAccFragment;
import com.rensara.sdk.fragment.LoginNewLoginFragment;
import com.rensara.sdk.fragment.LoginRegNewFragment;
import com.rensara.sdk.fragment.LoginRelateFragment;
import com.rensara.sdk.fragment.PayBandingEGAccountFragment;
import com.rensara.sdk.fragment.PayBandingSucceseFragment;
import com.rensara.sdk.fragment.PayChoosePaymentFragment;
import com.rensara.sdk.fragment.PayEGPointInputPwdFragment;
import com.rensara.sdk.fragment.PayRechargeEGPointNewFragment;

public class FragmentFactory {
    /**
     * Instances hold no state; createNewFragment is static.
     */
    public FragmentFactory() {
    }

    /**
     * For example, 2104 returns a new PayRechargeEGPointNewFragment, while 105 matches no case and
     * returns null.
     */
    public static BaseFragment createNewFragment(int code){
        BaseFragment baseFragments = null;
        switch(code){
            case 101:
                baseFragments = new LoginEntryNewFragment();
                break;
            case 102:
                baseFragments = new LoginNewLoginFragment();
                break;
            case 103:
                baseFragments = new LoginRegNewFragment();
                break;
            case 104:
                baseFragments = new LoginRelateFragment();
                break;
            case 1103:
                baseFragments = new LoginFindPwdByEmailFragment();
                break;
            case 1105:
                baseFragments = new LoginHadAccFragment();
                break;
            case 2101:
                baseFragments = new PayChoosePaymentFragment();
                break;
            case 2102:
                baseFragments = new PayEGPointInputPwdFragment();
                break;
            case 2103:
                baseFragments = new PayBandingSucceseFragment();
                break;
            case 2104:
                baseFragments = new PayRechargeEGPointNewFragment();
                break;
            case 2105:
                baseFragments = new PayBandingEGAccountFragment();
                break;
            case 2106:
                baseFragments = new LoginBandingEGAccountFragment();
                break;
            case 2107:
                baseFragments = new LoginBandingEmailFragment();
                break;
            // Unknown codes leave baseFragments null, which is returned as is.
            default:
                break;
        }
        return baseFragments;
    }
}
