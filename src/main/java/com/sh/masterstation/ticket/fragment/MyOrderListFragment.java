/*
 * Lists the user's ticket orders of one type, loading them ten at a time from the server and
 * showing each with its state and the cancel, pay or refund actions the server enables. The type
 * string comes from the constructor and is kept in the fragment arguments; it is sent as
 * ticketType and also picks the row colours. getListData builds the request, fills mEntries from
 * the reply and posts a completion message whose kind depends on the page asked for. The base
 * class's paging, swipe and message handling sit around it. Pay and refund taps set isNeedRefresh
 * before opening the detail screen, so onResume reloads the first page on return. A confirmed
 * cancel reloads it through MSG_REFRESH_DATA.
 */
package com.sh.masterstation.ticket.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.single.OrderDetailActivity;
import com.sh.masterstation.ticket.base.BasegoogleRefushBaseFragment;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.MyOrderModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderListFragment extends BasegoogleRefushBaseFragment
        implements View.OnClickListener {
    /**
     * Order type sent as ticketType; getItemView gives "nontrip" and "unpaid" their own colours
     * and treats anything else, such as the default "his", alike.
     */
    private String orderStatType = "his";

    /**
     * Leaves orderStatType at "his" until onCreate reads the arguments, which the system hands to
     * a fragment it recreates through this constructor.
     */
    public MyOrderListFragment() {
    }
    /**
     * Copies the type into the arguments as well as the field, so onCreate restores it when the
     * system rebuilds the fragment through the no-argument constructor.
     */
    public MyOrderListFragment(String orderStatType) {
        this.orderStatType = orderStatType;
        Bundle args = new Bundle();
        args.putString("orderStatType", orderStatType);
        setArguments(args);
    }

    /**
     * Set by a pay or refund tap and cleared by onPrepareData when it reloads; while true, a
     * non-empty list is not reused.
     */
    private boolean isNeedRefresh = false;
    /**
     * Handler code posted after a successful cancel; handling it reloads page 1.
     */
    final int MSG_REFRESH_DATA = 20000;

    @Override
    protected void onHandleMessage(Message msg) {
        // The base handler runs first, and this fragment only adds its own code.
        super.onHandleMessage(msg);
        if (msg.what == MSG_REFRESH_DATA) {
            getListData(1);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The field's current value is the fallback when the key is absent.
            orderStatType = getArguments().getString("orderStatType", orderStatType);
        }
    }

    @Override
    protected void init() {
        super.init();
        ((ListView) mAdapterView).setOnItemClickListener(this);
        setEmptyStr("您还没有新的订单");
    }


    @Override
    protected boolean isSameObj(Object object, Object data) {
        // Two models are the same order when their ticketOrderId strings match; the first model's
        // id must be non-null.
        return ((MyOrderModel) object).getTicketOrderId().equals(((MyOrderModel) data).getTicketOrderId());
    }

    @Override
    public void onResume() {
        super.onResume();
        //有操作待支付、再返回刷新最新数据
        if (isNeedRefresh) {
            // onPrepareData sees the flag, takes its reload branch and clears it.
            onPrepareData();
        }
    }

    /**
     * nextPage drives the whole load: 0 is a pull-down refresh, 1 a fresh first load, and any
     * larger number the following page.
     */
    private void getListData(int nextPage) {
        // Progress shows when nothing is listed yet, and again for loads 0 and 1, which also empty
        // mEntries up front.
        if (mObjects == null || mObjects.size() < 1) {
            sendMessage(SHOW_PROGRESS);
        }

        if (nextPage == 1 || nextPage == 0) {
            mEntries.clear();
            sendMessage(SHOW_PROGRESS);
        }

        String ticketOrder = "";
        String pageRequest = "";

        // Each part is serialized to text and then stored as a string value, so the outer body's
        // orderListReq holds the text {"ticketType":"his","startDate":"","endDate":""} rather than
        // a nested object.
        JSONObject orderListJson = new JSONObject();
        try {
            orderListJson.put("ticketType", "" + this.orderStatType);
            orderListJson.put("startDate",  "");
            orderListJson.put("endDate",  "");
            ticketOrder = orderListJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject pageJson = new JSONObject();
        try {

            // Server pages count from 0: loads 0 and 1 both request page "0", only 1 also resets
            // the base paging with initPage, and load n requests n-1, so 3 asks for "2".
            if (nextPage == 0) {
                pageJson.put("page", "0");
            } else {
                if (nextPage == 1) {
                    initPage();
                }
                pageJson.put("page", "" + (nextPage - 1));

            }
            // The page size is fixed at ten orders.
            pageJson.put("size", "" + 10);
            pageRequest = pageJson.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        String data = "";
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("orderListReq", "" + ticketOrder);
            jsonObj.put("pageRequest", "" + pageRequest);

            data = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply is handled in the callbacks below; nothing after this call waits for it.
        RequestExecutor.doAsync(new HttpRequest2("ticketOrder.getTicketOrder", "" + data) {
            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                sendMessage(REMOVE_PROGRESS);
                // The entries are cleared again so that mEntries holds only this reply's orders
                // when the completion message is posted.
                if (mEntries != null) {
                    mEntries.clear();
                }

                String dataJson = (String) resultMap.get("data");
                if (!StringUtils.isNull(dataJson)) {

                    // Orders sit under data, then content; if either is empty, mEntries stays
                    // empty and the completion message is still posted.
                    String content = JsonUtils.getValue(dataJson, "content");
                    if (!StringUtils.isNull(content)) {

                        mEntries = (ArrayList) JsonUtils.bindDataList(content, MyOrderModel.class);
                    }
                }
                // The completion message tells which load finished: 0 posts REFRESH_DOWN_SUCCESS,
                // 1 posts REFRESH, and later pages post REFRESH_UP_SUCCESS.
                if (nextPage == 0) {
                    sendMessage(REFRESH_DOWN_SUCCESS);
                } else if (nextPage == 1) {
                    sendMessage(REFRESH);
                } else {
                    sendMessage(REFRESH_UP_SUCCESS);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                // Failure posts no completion message, so whatever is listed stays; the toast
                // shows the server's msg when present.
                sendMessage(REMOVE_PROGRESS);
                if (resultMap != null && !StringUtils.isNull((String) resultMap.get("msg"))) {
                    String msg = (String) resultMap.get("msg");
                    toast.showToast(getActivity(), "" + msg);
                } else {
                    toast.showToast(getActivity(), "请求失败");
                }
            }
        });
    }


    @Override
    public void onPrepareData() {
        // Without an order type or a login token the user is asked to log in, and the base
        // preparation is skipped.
        if (StringUtils.isNull(orderStatType) || StringUtils.isNull(Config.token)) {
            toast.showToast(getActivity(), "请登录");
            return;
        }
        super.onPrepareData();
        // A filled list is reused (REFRESH_LIST) unless a pay or refund flow flagged it stale.
        if (mObjects != null && mObjects.size() > 0 && !isNeedRefresh) {
            sendMessage(REFRESH_LIST);
        } else {
            // The flag is cleared before the load starts, so one pay or refund trip causes one
            // reload.
            isNeedRefresh = false;
            getListData(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows: with one header, tapping position 3 opens mObjects index
        // 2, and taps on headers or out of range do nothing.
        int headerCount = getListView().getHeaderViewsCount();
        if (mObjects != null) {
            position = position - headerCount;
            if (position > -1 && position < mObjects.size()) {
                MyOrderModel order = (MyOrderModel) mObjects.get(position);
                String orderRecId = order.getTicketOrderId();
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Only the order id is passed here; the pay and refund buttons add an orderAction
                // extra as well.
                intent.putExtra("orderRecId", "" + orderRecId);
                startActivity(intent);
            }
        }
    }

    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView app_img_order_state;
        TextView app_txt_order_id;
        TextView app_txt_order_time;
        TextView app_txt_order_start;
        TextView app_txt_order_end;
        TextView app_txt_order_people;
        TextView app_txt_order_price;
        TextView app_txt_order_state;

        Button app_btn_order_refund;
        Button app_btn_order_pay;
        Button app_btn_order_cancel;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_order, null, false);
            holder = new ViewHolder();
            holder.app_img_order_state = (ImageView) convertView.findViewById(R.id.app_img_order_state);
            holder.app_txt_order_id = (TextView) convertView.findViewById(R.id.app_txt_order_id);
            holder.app_txt_order_time = (TextView) convertView.findViewById(R.id.app_txt_order_time);
            holder.app_txt_order_start = (TextView) convertView.findViewById(R.id.app_txt_order_start);
            holder.app_txt_order_end = (TextView) convertView.findViewById(R.id.app_txt_order_end);
            holder.app_txt_order_people = (TextView) convertView.findViewById(R.id.app_txt_order_people);
            holder.app_txt_order_price = (TextView) convertView.findViewById(R.id.app_txt_order_price);
            holder.app_txt_order_state = (TextView) convertView.findViewById(R.id.app_txt_order_state);

            holder.app_btn_order_refund = (Button) convertView.findViewById(R.id.app_btn_order_refund);
            holder.app_btn_order_pay = (Button) convertView.findViewById(R.id.app_btn_order_pay);
            holder.app_btn_order_cancel = (Button) convertView.findViewById(R.id.app_btn_order_cancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position past the current list returns the row as it is, without binding.
        if (position >= mObjects.size()) {
            return convertView;
        }
        MyOrderModel order = (MyOrderModel) mObjects.get(position);

        // The colour depends on the list's type, not on each order, so all rows of one list share
        // it.
        if ("nontrip".equals(orderStatType)){
            holder.app_img_order_state.setImageResource(R.drawable.app_icon_order_state_blue);
            holder.app_txt_order_state.setTextColor(getResources().getColor(R.color.app_color_blue));
        } else if ("unpaid".equals(orderStatType)) {
            holder.app_img_order_state.setImageResource(R.drawable.app_icon_order_state_red);
            holder.app_txt_order_state.setTextColor(getResources().getColor(R.color.app_color_real_red));
        } else {
            holder.app_img_order_state.setImageResource(R.drawable.app_icon_order_state_blue2);
            holder.app_txt_order_state.setTextColor(getResources().getColor(R.color.app_color_blue2));
        }

        holder.app_txt_order_id.setText(order.getTicketOrderId());
        holder.app_txt_order_time.setText(order.getOrderTime());
        holder.app_txt_order_start.setText(""+order.getFromStation() + " - " + order.getToStation());
        // Builds the departure line from the flight date, the time, 开, the check-in gate if any,
        // then 检票口; with gate A3 it ends "开 A3检票口", and without one it ends "开 检票口".
        String endStr = "" +  order.getFlightDate() + " " + order.getFlightTime() +"开 ";
        if(!StringUtils.isNull(order.getCheckIn())) {
            endStr += order.getCheckIn();
        }
        endStr += "检票口";
        holder.app_txt_order_end.setText(""+endStr);
        holder.app_txt_order_people.setText(order.getPassengerInfo());
        holder.app_txt_order_price.setText("￥"+order.getOrderAmount());

        holder.app_txt_order_state.setText(order.getTicketOrderStatusName());

        // Each action button shows only when its flag is exactly "Y". The order is stored as the
        // button's tag and read back on click, so a recycled row acts on the order it now shows.
        if ("Y".equals(order.getIsEnableCancelTicket())) {
            holder.app_btn_order_cancel.setVisibility(View.VISIBLE);
            holder.app_btn_order_cancel.setTag(order);
            holder.app_btn_order_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyOrderModel order = (MyOrderModel) view.getTag();
                    doOrderCancel(order);
                }
            });
        } else {
            holder.app_btn_order_cancel.setVisibility(View.GONE);
        }

        if ("Y".equals(order.getIsEnablePay())) {
            holder.app_btn_order_pay.setVisibility(View.VISIBLE);
            holder.app_btn_order_pay.setTag(order);
            holder.app_btn_order_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the list stale before leaving makes onResume reload it on return,
                    // picking up the order's new state.
                    isNeedRefresh = true;
                    MyOrderModel order = (MyOrderModel) view.getTag();
                    String orderRecId = order.getTicketOrderId();
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("orderAction", "pay");
                    intent.putExtra("orderRecId", "" + orderRecId);
                    startActivity(intent);
                }
            });
        } else {
            holder.app_btn_order_pay.setVisibility(View.GONE);
        }
        // The refund button is governed by the IsEnableDoDetail flag.
        if ("Y".equals(order.getIsEnableDoDetail())) {
            holder.app_btn_order_refund.setVisibility(View.VISIBLE);
            holder.app_btn_order_refund.setTag(order);
            holder.app_btn_order_refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isNeedRefresh = true;
                    MyOrderModel order = (MyOrderModel) view.getTag();
                    String orderRecId = order.getTicketOrderId();
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("orderAction", "refund");
                    intent.putExtra("orderRecId", "" + orderRecId);
                    startActivity(intent);
                }
            });
        } else {
            holder.app_btn_order_refund.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    protected void swipeOnRefresh() {
        // Pull-down refresh requests server page 0 without calling initPage.
        getListData(0);
    }

    /**
     * The value from getNextPage() goes through the same page mapping as in getListData, so 2
     * requests server page "1".
     */
    @Override
    public void onLoad() {
        getListData(getNextPage());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                break;
        }
    }


    /**
     * Asks for confirmation before cancelling; a null order does nothing.
     */
    void doOrderCancel(MyOrderModel order) {
        if (order != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mctx, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("请确认");
            builder.setMessage("取消订单");
            // The id is read once before the dialog opens, so the confirm handler keeps it even if
            // the row is rebound in the meantime.
            final String orderRecId = order.getTicketOrderId();
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendMessage(SHOW_PROGRESS);

                    String ticketOrder = "";
                    JSONObject cancelJson = new JSONObject();
                    try {
                        // The body carries the order id as a string value under ticketOrderId.
                        cancelJson.put("ticketOrderId", "" + orderRecId);
                        ticketOrder = cancelJson.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RequestExecutor.doAsync(new HttpRequest2("ticketOrder.cancelTicketOrder", "" + ticketOrder) {
                        @Override
                        protected void onSuccess(Map<?, ?> resultMap) {
                            sendMessage(REMOVE_PROGRESS);
                            toast.showToast(getActivity(), "取消成功");
                            // Success reloads the first page through the handler, so the cancelled
                            // order's new state is listed.
                            sendMessage(MSG_REFRESH_DATA);
                        }

                        @Override
                        protected void onFailure(Map<?, ?> resultMap) {
                            sendMessage(REMOVE_PROGRESS);
                            if (resultMap != null && !StringUtils.isNull((String) resultMap.get("msg"))) {
                                String msg = (String) resultMap.get("msg");
                                toast.showToast(getActivity(), "" + msg);
                            } else {
                                toast.showToast(getActivity(), "请求失败");
                            }
                        }
                    });
                }
            });
            // The negative button only closes the dialog.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        }
    }
}
