/*
 * Fetches the member's saved receivers from the server, shows them in a swipe list, and lets the
 * user pick up to needNum of them, returning the picked ids to the caller. The selection lives in
 * selectedReceiverIds as ids each followed by "##", newest first. selectReceiver changes it on a
 * front-view tap, getItemView reads it to tick each row's checkbox, a successful delete prunes it,
 * and the confirm button hands it back as the "selectedReceiverIds" result extra. Each row's back
 * view holds edit and delete buttons; a delete is confirmed in a dialog and then the list is
 * reloaded through onPrepareData.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.base.BaseListActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.listener.BaseSwipeListViewListener;
import com.sh.masterstation.ticket.model.PeopleModel;
import com.sh.masterstation.ticket.model.ReceiverModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.network.RequestRunnable;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyReceiversListActivity extends BaseListActivity<ReceiverModel> {

    private static final String TAG = "MyReceiversListActivity";



    private Button app_btn_submit;

    private String title = "";

    /**
     * Most receivers that can be selected at once, from the "needNum" extra, default 1. Below 1
     * the confirm button and the checkboxes are hidden, and taps can no longer add an id, though
     * they can still remove a preselected one.
     */
    private int needNum = 1;
    /**
     * Selected ids, normally each followed by "##", e.g. "9##3##". It can also hold a bare id such
     * as "7" exactly as the caller passed it, and is "" when nothing is picked.
     */
    private String selectedReceiverIds = "";

    @Override
    protected void init() {
        // Later code casts mAdapterView to SwipeListView, so the view used for the list must be
        // one.
        mViewId = R.id.app_swipe_listview;
        super.init();
        Intent intent = getIntent();
        if (null != intent) {
            title = intent.getStringExtra("title");
            needNum = intent.getIntExtra("needNum", 1);
            selectedReceiverIds = intent.getStringExtra("selectedReceiverIds");
            // A missing extra becomes "", so selectReceiver and getItemView can call string
            // methods on it without a null check.
            if (StringUtils.isNull(selectedReceiverIds)) {
                selectedReceiverIds = "";
            }
            setTitle(title);
        }
        mBack.setVisibility(View.VISIBLE);

        // The add button is optional in the layout; when it is absent, no add action is wired.
        app_btn_submit = (Button) rootView.findViewById(R.id.app_btn_submit);
        if (null != app_btn_submit) {
            app_btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started with no PeopleModel extra, unlike the edit button, which passes
                    // the row's passenger.
                    Intent intent = new Intent(MyReceiversListActivity.this, EditReceiversActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        ((SwipeListView) mAdapterView).setOffsetLeft(AppMainActivity.screenWidth - convertDpToPixel(160f));
        ((SwipeListView) mAdapterView).setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                LogDebugger.info("swipe", String.format("onClickFrontView %d", position));
                // Positions past the end of mObjects are ignored, so a click never indexes outside
                // the loaded list.
                if (null != mObjects && position < mObjects.size()) {
                    selectReceiver(mObjects.get(position));
                }
            }

            @Override
            public void onClickBackView(int position) {
            }

            @Override
            public void onOpened(int position, boolean toRight) {

            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }
        });

        // The function button is labelled "确认" (confirm) and returns the selection to the caller.
        setFuncBtn("确认");
        if (null != app_btn_func) {
            // INVISIBLE rather than GONE hides the button but keeps its space in the title bar.
            if (needNum < 1) {
                app_btn_func.setVisibility(View.INVISIBLE);
            } else {
                app_btn_func.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Prefixing "" keeps the extra a String. The caller gets the raw
                        // "##"-joined ids, e.g. "9##3##", or "" for none.
                        intent.putExtra("selectedReceiverIds", "" + selectedReceiverIds);
                        setResult(RESULT_OK, intent);
                        MyReceiversListActivity.this.finish();
                    }
                });
            }
        }
    }


    /**
     * Toggles one receiver in selectedReceiverIds and then redraws the list. An already-selected
     * id is removed. A new id is added at the front only if needNum > 0 and no other selected
     * receiver among the loaded rows has the same ID card type and number. When adding, the oldest
     * ids are dropped so that at most needNum remain.
     */
    public void selectReceiver(ReceiverModel receiverModel) {
        String memberReceiverId = receiverModel.getMemberReceiverId();
        // A bare id, as the initial extra can be, is matched only here: a selection of "7" with 7
        // tapped becomes "".
        if (memberReceiverId.equals(selectedReceiverIds)) {
            selectedReceiverIds = "";
        } else if (("##" + selectedReceiverIds).indexOf("##" + memberReceiverId + "##") > -1) {
            // Matched and removed as a whole entry, so tapping 5 leaves "15##" alone.
            selectedReceiverIds = ("##" + selectedReceiverIds).replace("##" + memberReceiverId + "##", "##").substring(2);
        } else {
            // An empty selection splits to [""], and the loops below skip that empty entry through
            // StringUtils.isNull.
            String[] receiverIds = selectedReceiverIds.split("##");
            // With needNum < 1 a new id is never added; the list is still refreshed below.
            if (needNum > 0) {
                boolean isOK = true;
                // For each selected id, the loaded row with that id is found and its ID card
                // compared with the tapped row's. For example, if 3 is selected and row 9 has the
                // same card type and number as row 3, tapping 9 is rejected.
                if (null != receiverIds && receiverIds.length > 0 && null != mObjects && mObjects.size() > 0) {
                    String idcardType = receiverModel.getIdCardType();
                    String idcardNo = receiverModel.getIdCardNo();

                    // Reject a second selected receiver with the same ID card type and number
                    for (int j = 0; j < receiverIds.length && isOK; j++) {
                        if (!StringUtils.isNull(receiverIds[j])) {
                            String receiverId = receiverIds[j];
                            for (int i = 0, len = mObjects.size(); i < len; i++) {
                                if (isOK) {
                                    ReceiverModel loadedModel = mObjects.get(i);
                                    // The tapped row itself is skipped, and a selected id with no
                                    // loaded row is never compared.
                                    if (receiverId.equals(loadedModel.getMemberReceiverId()) && !memberReceiverId.equals(loadedModel.getMemberReceiverId())) {
                                        if ( idcardType.equals(loadedModel.getIdCardType()) && idcardNo.equals(loadedModel.getIdCardNo()) ) {
                                            isOK = false;
                                            break;
                                        }
                                    }

                                } else {
                                    break;
                                }
                            }
                        }

                    }
                }
                // The tapped id goes first, then earlier ids are appended until needNum ids are
                // held. For example, with needNum 2 and "3##5##", tapping 9 gives "9##3##" and 5
                // is dropped.
                if (isOK) {
                    int subMax = 1;
                    selectedReceiverIds = memberReceiverId + "##";
                    if (null != receiverIds && receiverIds.length > 0) {
                        for (int i = 0; i < receiverIds.length; i++) {
                            if (subMax < needNum && !StringUtils.isNull(receiverIds[i])) {
                                selectedReceiverIds += receiverIds[i] + "##";
                                subMax++;
                            }
                        }
                    }
                } else {
                    // The toast reads "请不要选择相同的乘客" (do not choose the same passenger), and the
                    // selection is left unchanged.
                    toast.showToast(this, "请不要选择相同的乘客");
                }
            }
        }

        // Any row slid open is closed so that the redrawn list shows only front views.
        if (null != mAdapterView) {
            ((SwipeListView) mAdapterView).closeOpenedItems();
        }
        // REFRESH_LIST redraws the rows, and getItemView then reads the new selection into each
        // checkbox.
        sendMessage(REFRESH_LIST);
    }


    @Override
    public void onPrepareData() {
        // The receiver list is requested for the member id of the stored user.
        String memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();
        // Open rows are closed before the reload, so a row deleted from its back view does not
        // stay slid open.
        if (null != mAdapterView) {
            ((SwipeListView) mAdapterView).closeOpenedItems();
        }
        BaseActivity.Request request = new BaseActivity.Request(RequestConstant.getReceiverListUri(memberId)) {
            @Override
            protected void onSuccess(Map<?, ?> datas) {
                // The payload arrives as a JSON string under "data", and the receivers are read
                // from its "receiverList" field.
                String data = (String) datas.get("data");
                if (!StringUtils.isNull(data)) {
                    String receiverListStr = JsonUtils.getValue(data, "receiverList");
                    if (!StringUtils.isNull(receiverListStr)) {
                        // The previous list is emptied before mEntries is pointed at the newly
                        // parsed one.
                        if (null != mEntries) {
                            mEntries.clear();
                        }
                        mEntries = (ArrayList<ReceiverModel>) JsonUtils.bindDataList(receiverListStr, ReceiverModel.class);
                        // The raw JSON is cached under "SHARE_RECEIVERS_NEW" only when at least
                        // one receiver was parsed. Otherwise a toast asks the user to tap "添加"
                        // (add) to create one.
                        if (null != mEntries && mEntries.size() >= 1) {
                            SharedUtil.setSharedPreferences(TicketApplication.getInstance(), "SHARE_RECEIVERS_NEW", "" + receiverListStr);
                        } else {
                            toast.showToast(MyReceiversListActivity.this, "您还未有常用乘车人，请点击\"添加\"按钮进行添加！");
                        }
                        // REFRESH is sent only when receiverList is present; an empty or missing
                        // data field leaves the shown list unchanged.
                        sendMessage(REFRESH);

                    }
                }

            }

            @Override
            protected void onFailure(Map<?, ?> returnData) {
                // The server's "msg" is shown when it is non-empty; otherwise the fallback "请求失败"
                // (request failed) is shown.
                String msg = "请求失败";
                if (null != returnData && !StringUtils.isNull((String) returnData.get("msg"))) {
                    msg = (String) returnData.get("msg");
                }
                toast.showToast(MyReceiversListActivity.this, "" + msg);
            }

        };

        doAsync(request);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
        // A plain item click only shows a toast with the clicked position, e.g. "arg23" for
        // position 3.
        toast.showToast(this, "arg2" + arg2);

    }

    /**
     * ViewHolder caches one row's child views so that a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        public Button app_btn_edit;
        public Button app_btn_delete;

        TextView app_txt_name, app_txt_phone, app_txt_credentials_name , app_txt_credentials, app_txt_address, app_txt_isdefault;

        CheckBox app_check_selected;

    }


    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {

            // The row is inflated without attaching it to a parent; the list adds it itself.
            convertView = mLayoutInflater.inflate(R.layout.list_item_contacts, null, false);
            // The first time this view is inflated, the ViewHolder stores
            // the values of each view we care about for future reference.
            holder = new ViewHolder();
            holder.app_btn_edit = (Button) convertView.findViewById(R.id.app_btn_edit);

            holder.app_btn_delete = (Button) convertView.findViewById(R.id.app_btn_delete);

            holder.app_txt_name = (TextView) convertView.findViewById(R.id.app_txt_name);
            holder.app_txt_phone = (TextView) convertView.findViewById(R.id.app_txt_phone);
            holder.app_txt_credentials_name = (TextView) convertView.findViewById(R.id.app_txt_credentials_name);
            holder.app_txt_credentials = (TextView) convertView.findViewById(R.id.app_txt_credentials);
            holder.app_txt_address = (TextView) convertView.findViewById(R.id.app_txt_address);
            holder.app_txt_isdefault = (TextView) convertView.findViewById(R.id.app_txt_isdefault);

            holder.app_check_selected = (CheckBox) convertView.findViewById(R.id.app_check_selected);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions outside mObjects, or a null model, leave the reused view with whatever it
        // showed before.
        if (null != mObjects && position < mObjects.size()) {
            ReceiverModel receiverModel = mObjects.get(position);
            if (null != receiverModel) {

                // The name is shown with the sex in parentheses, e.g. "name (F)".
                holder.app_txt_name.setText(receiverModel.getReceiverName() + " (" + receiverModel.getSex() + ")");
                holder.app_txt_phone.setText(receiverModel.getMobilePhone());
                holder.app_txt_credentials_name.setText(receiverModel.getIdCardType());

                // Without an address, the ID number moves onto the address line and the
                // credentials line is blanked. With an address, the number stays on the
                // credentials line and the address line reads "快递地址：" (delivery address) followed
                // by the address.
                if (StringUtils.isNull(receiverModel.getAddress())) {
                    holder.app_txt_credentials.setText("");
                    holder.app_txt_address.setText("" + receiverModel.getIdCardNo());
                } else {
                    holder.app_txt_credentials.setText(receiverModel.getIdCardNo());
                    holder.app_txt_address.setText("快递地址：" + receiverModel.getAddress());
                }
                // Only the exact value "Y" shows the default badge; INVISIBLE keeps the row layout
                // stable.
                if ("Y".equals(receiverModel.getIsDefault())) {
                    holder.app_txt_isdefault.setVisibility(View.VISIBLE);
                } else {
                    holder.app_txt_isdefault.setVisibility(View.INVISIBLE);
                }

                // The model is stored on the button on every bind, so the shared listener always
                // acts on the row currently shown, even in a recycled view.
                holder.app_btn_edit.setTag(receiverModel);
                holder.app_btn_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != view.getTag()) {
                            final ReceiverModel receiverModel = (ReceiverModel) view.getTag();
                            // The form edits a PeopleModel, and the row lacks its type key and
                            // birthday, so the passenger with the row's id is fetched and handed on.
                            sendMessage(SHOW_PROGRESS);
                            // This fetches the member's whole passenger list with empty parameters
                            // and opens the editor for the entry whose id equals the receiver id.
                            // If nothing matches, only the progress indicator is removed.
                            doAsync(new HttpRequest2("memberPassenger.getMemberPassengerList", "") {
                                @Override
                                protected void onSuccess(Map<?, ?> datas) {
                                    sendMessage(REMOVE_PROGRESS);
                                    // Null when data is no list; this runs on the worker thread, where
                                    // an exception would end the app.
                                    List<PeopleModel> people = JsonUtils.bindDataList("" + datas.get("data"), PeopleModel.class);
                                    for (int i = 0; people != null && i < people.size(); i++) {
                                        if (receiverModel.getMemberReceiverId().equals(people.get(i).getId())) {
                                            Intent intent = new Intent(MyReceiversListActivity.this, EditReceiversActivity.class);
                                            intent.putExtra("PeopleModel", people.get(i));
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        }
                                    }
                                }

                                @Override
                                protected void onFailure(Map<?, ?> returnData) {
                                    sendMessage(REMOVE_PROGRESS);
                                    toast.showToast(MyReceiversListActivity.this, "请求失败");
                                }
                            });
                        }
                    }
                });


                // As with edit, the tag is refreshed on every bind so that a recycled row deletes
                // its current receiver.
                holder.app_btn_delete.setTag(receiverModel);
                holder.app_btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != view.getTag()) {
                            final ReceiverModel receiverModel = (ReceiverModel) view.getTag();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MyReceiversListActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("请确认");
                            builder.setIcon(R.drawable.ic_launcher);

                            // The message reads "删除" (delete) followed by the quoted receiver name
                            // and "乘车人" (passenger).
                            builder.setMessage("删除\"" + receiverModel.getReceiverName() + "\"乘车人");

                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // SHOW_PROGRESS is sent before the request, and both outcomes
                                    // below send REMOVE_PROGRESS, so every started delete is paired
                                    // with one REMOVE_PROGRESS.
                                    sendMessage(SHOW_PROGRESS);
                                    // The delete URI is built from the receiver id captured when
                                    // the dialog was opened.
                                    RequestRunnable requestRunnable = new RequestRunnable(RequestConstant.getDelReceiverUri(receiverModel.getMemberReceiverId())) {
                                        @Override
                                        protected void onSuccess(Map<?, ?> datas) {
                                            sendMessage(REMOVE_PROGRESS);
                                            // A missing server message is shown as an empty toast
                                            // rather than "null".
                                            String msg = (String) datas.get("msg");
                                            if (msg == null) {
                                                msg = "";
                                            }
                                            toast.showToast(MyReceiversListActivity.this, "" + msg);
                                            // The deleted receiver leaves the selection, so confirming
                                            // cannot return it.
                                            String id = receiverModel.getMemberReceiverId();
                                            // For example, "3##9##" with 9 deleted becomes "3##",
                                            // and a bare "9" becomes "".
                                            selectedReceiverIds = id.equals(selectedReceiverIds) ? "" : ("##" + selectedReceiverIds).replace("##" + id + "##", "##").substring(2);
                                            // The list is fetched again so that the deleted row
                                            // disappears.
                                            onPrepareData();
                                        }

                                        @Override
                                        protected void onFailure(Map<?, ?> returnData) {
                                            sendMessage(REMOVE_PROGRESS);
                                            String msg = "请求失败";
                                            if (null != returnData && !StringUtils.isNull((String) returnData.get("msg"))) {
                                                msg = (String) returnData.get("msg");
                                            }
                                            toast.showToast(MyReceiversListActivity.this, "" + msg);
                                        }
                                    };
                                        // This runs through RequestExecutor directly, not through
                                        // the activity's doAsync used elsewhere.
                                        RequestExecutor.doAsync(requestRunnable);
                                    }


                            });
                            // Cancel only lets the dialog close; nothing is sent.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        }
                    }
                });


                // In browse-only mode (needNum < 1) the checkbox is removed from the layout
                // entirely.
                if (needNum < 1) {
                    holder.app_check_selected.setVisibility(View.GONE);
                } else {
                    holder.app_check_selected.setVisibility(View.VISIBLE);
                    // Both branches set the checked state because a recycled row would otherwise
                    // keep the previous row's check.
                    // Whole entries only, a bare id passed in included: "15##" does not tick 5.
                    if (!StringUtils.isNull(selectedReceiverIds) && ("##" + selectedReceiverIds + "##").indexOf("##" + receiverModel.getMemberReceiverId() + "##") > -1) {
                        holder.app_check_selected.setChecked(true);
                    } else {
                        holder.app_check_selected.setChecked(false);
                    }
                }


            }

        }
        // The same view is returned whether it was inflated or recycled; its tag keeps the
        // ViewHolder for the next reuse.
        return convertView;
    }

}
