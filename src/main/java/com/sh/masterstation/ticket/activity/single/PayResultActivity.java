/*
 * Shows the outcome of a payment and offers one button that moves on to the order detail screen.
 * init reads the state and the order id from the intent. A state equal to PAY_FAILURE swaps in the
 * failure icon and texts and sends the user back to the order with a "pay" action; every other
 * state keeps the layout's own content and opens the plain order detail.
 */
package com.sh.masterstation.ticket.activity.single;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.base.BaseActivity;

/**
 * 支付结果
 */

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PayResultActivity";

    /**
     * Callers put one of these values in the "state" extra; only PAY_FAILURE is tested, so any
     * other value is treated as success.
     */
    public static final String PAY_SUCCESS = "PAY_SUCCESS";
    public static final String PAY_FAILURE = "PAY_FAILURE";

    private ImageView app_img_pay; //支付状态图标
    private TextView app_txt_pay1; //第一个状态描述
    private TextView app_txt_pay2; //第二个状态描述
    private Button app_btn_do_next; //下一步动作按钮

    private String state = "PAY_SUCCESS";//默认为支付成功

    String ticketOrderId = "";

    @Override
    protected void init() {
        super.init();

        Intent receive = getIntent();
        if (receive != null) {
            // A missing extra makes state null and overwrites the default.
            // PAY_FAILURE.equals(null) is false, so the screen still takes the success path.
            state = receive.getStringExtra("state");
            ticketOrderId = receive.getStringExtra("ticketOrderId");
        }

        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }

        setTitle("支付结果");

        app_img_pay = (ImageView) rootView.findViewById(R.id.app_img_pay);
        app_txt_pay1 = (TextView) rootView.findViewById(R.id.app_txt_pay1);
        app_txt_pay2 = (TextView) rootView.findViewById(R.id.app_txt_pay2);
        app_btn_do_next = (Button) rootView.findViewById(R.id.app_btn_do_next);

        // The failure branch is the only one that changes the image and texts; the success look
        // comes entirely from the layout.
        if (PAY_FAILURE.equals(state)) {
            app_img_pay.setImageResource(R.drawable.app_icon_pa_failure);
            app_txt_pay1.setText("支付失败");
            app_txt_pay2.setText("请重新支付或留言给我们");
            app_btn_do_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayResultActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderRecId", "" + ticketOrderId);
                    // This extra is what separates the failure path: the order detail screen
                    // receives "pay" and an order id so the user can retry payment.
                    intent.putExtra("orderAction", "pay");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // finish after startActivity removes this result screen from the back stack,
                    // so Back from the order detail does not return here.
                    finish();
                }
            });

        } else {
            app_btn_do_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PayResultActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderRecId", "" + ticketOrderId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();

                }
            });

        }

    }


    /**
     * The button uses its own anonymous listeners set in init, so this interface method receives
     * no clicks.
     */
    @Override
    public void onClick(View view) {

    }

}
