/*
 * Shown when the user's EG points do not cover the price. It prints the owned balance from
 * NetWorkMgr.egpoint and the needed points from EGPayMgr's mPayInfo by filling the "+++"
 * placeholder of two string resources. Views are found in onCreateView, and onActivityCreated
 * fills the texts before setting listeners. Recharge opens H5PayActivity on top of the current
 * activity, and close hands control back through EGSDKMgr.showPayviewByBack.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * 支付界面[EG点数不足]：显示拥有和需要的EG点数，可打开充值页面
 */
@SuppressLint("NewApi")
public class PayRechargeEGPointNewFragment extends BaseFragment {
    private static final String TAG = "PayRechargeEGPointNewFragment";
    private View view;
    private Activity mActivity;

    private TextView ownedTv, needTv;
    private Button rechargeBtn;
    private ImageButton closeBtn;

    public PayRechargeEGPointNewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_pay_recharge_fragment_layout"), null);
        mActivity = getActivity();

        ownedTv = (TextView) getView("eg_new_pay_recharge_owned_tv");
        needTv = (TextView) getView("eg_new_pay_recharge_need_tv");
        rechargeBtn = (Button) getView("eg_new_pay_recharge_btn");
        closeBtn = (ImageButton) getView("eg_new_pay_recharge_close_btn");

        return view;
    }

    /**
     * Looks up a widget by resource name inside the inflated view; it is valid only after
     * onCreateView.
     */
    private View getView(String tag) {
        return view.findViewById(RUtils.getViewId(mActivity, tag));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDatas();
        initListeners();
    }

    private void initDatas() {
        String owned = RUtils.getString(context, "eg_new_pay_recharge_owned_points");
        // String.replace swaps every "+++" for the balance text, so a resource such as "Owned:
        // +++" with egpoint "120" shows "Owned: 120".
        ownedTv.setText(owned.replace("+++", NetWorkMgr.egpoint));

        // The points EGPointPay.compareEGPointPrice stored for the price, as the comparison used.
        String needPoint = EGPayMgr.getInstance().mPayInfo.get("egpoint");
        String need = RUtils.getString(context, "eg_new_pay_recharge_need_points");
        // The same placeholder is filled with the stored price in points. Both texts are set once,
        // in onActivityCreated, and nothing here refreshes them after a recharge.
        needTv.setText(need.replace("+++", needPoint));
        EGUtil.log(TAG, "owned " + NetWorkMgr.egpoint + ", need " + needPoint);
    }

    private void initListeners() {
        rechargeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // H5PayActivity builds the recharge URL itself from the logged-in user.
                mActivity.startActivity(new Intent(mActivity, H5PayActivity.class));
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close leaves this activity running and passes it to EGSDKMgr.showPayviewByBack.
                EGSDKMgr.getInstance().showPayviewByBack(mActivity);
            }
        });
    }

}
