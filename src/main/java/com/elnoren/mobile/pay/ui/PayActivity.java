package com.elnoren.mobile.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity2;
import com.gartetor.util.ToastUtils;

/**
 * Payment screen for an order a web page opens (extras "orderTitle", "orderInfo", "money",
 * "category"). The billing service this screen would hand the order to is not part of this build,
 * so the order cannot be paid here: paying reports that and the screen returns
 * RESULT_CANCELED, as leaving it does. It never reports a payment as made.
 */
public class PayActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String orderTitle = extras == null ? null : extras.getString("orderTitle");
        String orderInfo = extras == null ? null : extras.getString("orderInfo");
        int money = extras == null ? 0 : extras.getInt("money");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText(orderTitle);
        root.addView(titleView);
        TextView infoView = new TextView(this);
        infoView.setText(orderInfo);
        root.addView(infoView);
        TextView moneyView = new TextView(this);
        moneyView.setText("金额：" + money);
        root.addView(moneyView);

        Button payButton = new Button(this);
        payButton.setText("支付");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(PayActivity.this, "支付服务不可用，订单未支付");
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        root.addView(payButton);

        Button cancelButton = new Button(this);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancelButton);

        setContentView(root);
        setResult(Activity.RESULT_CANCELED);
    }
}
