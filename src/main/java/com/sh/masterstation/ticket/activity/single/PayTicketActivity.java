/*
 * An activity that so far only shows the back control and can load the saved contact list from
 * shared preferences. Its lifecycle, message, refresh, click and result hooks are all empty.
 */
package com.sh.masterstation.ticket.activity.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.model.ReceiverModel;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.ArrayList;

public class PayTicketActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "PayTicketActivity";


    /**
     * Starts as an empty list and is replaced only when updateReceiverShare finds stored data.
     */
    private ArrayList<ReceiverModel> receiverModels = new ArrayList<ReceiverModel>(1); //联系人列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareData() {
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    protected void init() {
        super.init();
        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新联系人列表
     */
    public void updateReceiverShare() {
        // The contact list is stored as a JSON array string under "SHARE_RECEIVERS_NEW". An empty
        // default means "nothing saved", and in that case the current list is kept instead of
        // cleared.
        String localList = SharedUtil.getSharedPreferencesValue(TicketApplication.getInstance(),
                "SHARE_RECEIVERS_NEW", "");
        if (!StringUtils.isNull(localList)) {
            // The unchecked cast relies on bindDataList producing an ArrayList of ReceiverModel.
            receiverModels = (ArrayList<ReceiverModel>) JsonUtils
                    .bindDataList(localList, ReceiverModel.class);
        }
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
