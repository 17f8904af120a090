/*
 * Lets the user pick how to pay. The eg point button starts eg point payment with every
 * third-party option allowed; the Google button starts Google billing and closes the host
 * activity; the back button only closes it. Views are found by resource name after inflation, and
 * listeners are attached once the activity exists.
 */
package com.rensara.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.pay.egpoint.EGPointPay;
import com.rensara.utils.EGUtil;
import com.rensara.utils.RUtils;

/**
 * 支付界面[选择支付方式]，eg点和google两种支付方式 <br/>
 * eg点支付，调用EGPointPay <br/>
 * google支付，调用EGPayMgr
 */
public class PayChoosePaymentFragment extends BaseFragment {
    private static String TAG = "PayChoosePaymentFragment";
    private View view;
    private Activity mActivity;
    private ImageButton backBtn;
    private Button egPay, googlePay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(context,
                RUtils.getLayoutId(context, "eg_new_pay_choose_fragment_layout"), null);
        mActivity = getActivity();

        egPay = (Button) getView("eg_new_choose_payment_egpay_btn");
        googlePay = (Button) getView("eg_new_choose_payment_google_pay_btn");

        backBtn = (ImageButton) getView("eg_new_pay_choose_back_img");

        return view;
    }

    private View getView(String tag) {
        // Resolves the id by name through RUtils, then searches only this fragment's inflated
        // layout.
        return view.findViewById(RUtils.getViewId(mActivity, tag));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    private void initListeners() {
        egPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> eg pay");
                // Unlike the Google path, this does not finish the host activity.
                EGPointPay.payEGPoint(EGPayMgr.THIRDPAY_ALL_YES);
            }
        });

        googlePay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> google pay");
                EGPayMgr.getInstance().payGoogle();
                // The host activity is finished right after payGoogle returns.
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

}
