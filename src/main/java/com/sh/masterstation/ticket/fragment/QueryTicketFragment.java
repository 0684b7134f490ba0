/*
 * Runs the ticket query screen: the user picks a start and a destination, which are stored as JSON
 * under the TICKET_START and TICKET_END preference keys and reloaded on every resume, then a
 * travel date, then searches, which also records the route in the history strip. onPrepareData
 * loads news and the bus configuration, which sets isClose, from the server or from today's cache.
 * It then posts MSG_UPDATE_IS_CLOSE, which runs updateVersion, whose GET_UPDATE_SUCCESS or
 * GET_UPDATE_FAILURE may lead on to UPDATE_NEED. Network callbacks and activity results post
 * message ids, and onHandleMessage does the UI work for them. Date and scan results come back
 * through the host activity, which passes them to getActivityResult.
 */
package com.sh.masterstation.ticket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.scan.MipcaActivityCapture;
import com.sh.masterstation.ticket.activity.single.SearchActivity;
import com.sh.masterstation.ticket.activity.single.SelectDateActivity;
import com.sh.masterstation.ticket.activity.single.TicketListActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.base.BaseFragment;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.CollentionModel;
import com.sh.masterstation.ticket.model.NewsModel;
import com.sh.masterstation.ticket.model.SortModel;
import com.sh.masterstation.ticket.model.VersionModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.DateFormatUtils;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class QueryTicketFragment extends BaseFragment {
    private LinearLayout app_start_local_panel;
    private LinearLayout app_end_local_panel;
    private LinearLayout app_time_panel;
    private TextView query_start_local;
    private TextView query_end_local;
    private TextView start_date_week;
    private TextView start_date_time;
    private ImageView query_icon;

    ViewFlipper app_flipper_tip;
    ArrayList<NewsModel> mNewsModels = new ArrayList<>();
    LinearLayout app_plate_his;
    TextView app_txt_his1;
    TextView app_txt_his2;
    TextView app_txt_his3;
    TextView app_txt_his4;
    TextView app_txt_his_clear;
    private TextView app_splash_title;
    private TextView app_splash_content;
    private Button app_btn_splash;
    private Button app_btn_splash_cancel;
    private Button app_btn_search;
    private LinearLayout app_plate_tip;
    private ImageView app_img_query_top_scan;
    private ImageView app_img_query_top_map;
    private LinearLayout app_update_info;
    /**
     * Null means no place is chosen for that side, and search is refused until both are set. Both
     * fields are rebuilt in onResume from the stored JSON, so the preferences, not these fields,
     * carry the choice across pauses.
     */
    private SortModel startLocalObj;
    private SortModel endLocalObj;
    /**
     * Null means version info has not been fetched, or today's cache was dropped. updateVersion
     * only calls the server while this is null, and both splash buttons retry only in that state.
     */
    private VersionModel mVersionModel;
    /**
     * Filled once by updateVersion as "v" plus the package versionName. It stays empty if that
     * lookup throws, and is then sent as an empty string.
     */
    String version = "";

    /**
     * Chosen travel day in epoch milliseconds. It is set to now in init and reset to now after
     * every search, and updateTimeUI draws nothing while it is not positive.
     */
    private long time = 0;

    /**
     * MSG_GET_TIME_S and MSG_SCAN_S double as the request codes used with startActivityForResult.
     * These ids must stay distinct, because onHandleMessage switches on them.
     */
    final int MSG_GET_TIME_S = 1000;
    final int MSG_SCAN_S = 1001;
    final int MSG_REFRESH_NEWS = 1003;
    final int MSG_UPDATE_IS_CLOSE = 1004;
    private final int GET_UPDATE_SUCCESS = 1005;
    private final int GET_UPDATE_FAILURE = 1006;
    final int UPDATE_NEED = 1007;
    /**
     * Only the exact string "Y" blocks the search button and history taps; any other value leaves
     * searching enabled.
     */
    String isClose = "N";//Y 表示关闭售票

    /**
     * Placeholder shown for the destination when none is stored, while an empty start falls back
     * to 上海 instead.
     */
    public final String emptyLocal = "点击选择";

    @Override
    protected void onHandleMessage(Message msg) {
        // Every UI change that results from a network callback or an activity result is made here,
        // after it has been posted as a message id.
        switch (msg.what) {
            case MSG_GET_TIME_S:
                if (msg.obj != null) {
                    Date date = (Date) msg.obj;
                    setDate(date);
                }
                break;
            // The scanned text is passed unchanged as the address to open in WebActivity.
            case MSG_SCAN_S: {
                String result = (String) msg.obj;
                WebActivity.openWeb(getActivity(), result, "二维码");

            }
            break;
            case MSG_REFRESH_NEWS: {
                updateNewsUI();
            }
            break;
            case MSG_UPDATE_IS_CLOSE: {
                updateVersion();
            }
            break;
            // When the fetch ran but returned empty data, mVersionModel is still null. That case
            // is turned into GET_UPDATE_FAILURE, so the user sees the refresh prompt instead of
            // nothing.
            case GET_UPDATE_SUCCESS: {
                if(mVersionModel!=null){
                    if ("Y".equals(mVersionModel.getIsMustUpdate())) {
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_NEED));
                    } else {
                        app_update_info.setVisibility(View.GONE);
                    }
                }else{
                    mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_FAILURE));
                }
            }
            break;
            // With mVersionModel null, pressing the 刷新 button set here calls updateVersion again,
            // because of the splash button's listener in init.
            case GET_UPDATE_FAILURE: {
                if (app_update_info != null) {
                    app_update_info.setVisibility(View.VISIBLE);
                    app_splash_title.setText("加载版本信息失败");
                    app_splash_content.setText("无法连接服务器，请检查网络设置并点击 刷新 重新加载");
                    app_btn_splash.setText("刷新");
                }
            }
            break;
            // The text lists the current version, the latest version and the update notes, one per
            // line; with an empty version field the current version shows as blank.
            case UPDATE_NEED: {
                if (app_update_info != null && mVersionModel!=null) {
                    app_update_info.setVisibility(View.VISIBLE);
                    app_splash_title.setText("版本更新");
                    String info = "当前版本：" + version + "\n最新版本：" + mVersionModel.getVersion() + "\n更新内容：\n" + mVersionModel.getVersionInfo() + "\n";
                    app_splash_content.setText(info + "");
                    app_btn_splash.setText("立即更新");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void init() {
        super.init();
        app_start_local_panel = (LinearLayout) rootView.findViewById(R.id.app_start_local_panel);
        app_end_local_panel = (LinearLayout) rootView.findViewById(R.id.app_end_local_panel);
        app_time_panel = (LinearLayout) rootView.findViewById(R.id.app_time_panel);

        query_start_local = (TextView) rootView.findViewById(R.id.query_start_local);
        query_end_local = (TextView) rootView.findViewById(R.id.query_end_local);
        app_btn_search = (Button) rootView.findViewById(R.id.app_btn_search);
        app_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: sales closed, then start missing, then destination
                // missing. The search uses the displayed texts as names and startLocalObj.getP()
                // as the province.
                if ("Y".equals(isClose)) {
                    toast.showToast(getActivity(), "已关闭售票");
                } else {
                    if (startLocalObj == null) {
                        toast.showToast(getActivity(), "请输入出发地");
                    } else if (endLocalObj == null) {
                        toast.showToast(getActivity(), "请输入到达地");
                    } else {
                        String start = query_start_local.getText().toString().trim();
                        String end = query_end_local.getText().toString().trim();
                        startQuery(start, end,startLocalObj.getP());
                    }
                }
            }
        });
        app_start_local_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转搜索页面
                String start = query_start_local.getText().toString().trim();
                String end = query_end_local.getText().toString().trim();
                // Blocks the start picker when the start shows 上海 but the destination does not.
                // Otherwise it opens SearchActivity with SHARE_TAG TICKET_START, the same key
                // onResume reads back.
                if ("上海".equals(start) && !"上海".equals(end)) {
                    toast.showToast(getActivity(), "出发地或到达地必须有一个为上海");
                } else {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("SHARE_TAG", "TICKET_START");
                    intent.putExtra("titleName", "选择出发地");
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(intent);
                }
            }
        });
        app_end_local_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转搜索页面
                String start = query_start_local.getText().toString().trim();
                String end = query_end_local.getText().toString().trim();
                // Blocks the destination picker only when the start is not 上海 but the destination
                // is. For example, start 北京 and destination 上海 shows the toast, while start 上海
                // with any destination opens the picker.
                if ("上海".equals(start) || !"上海".equals(end)) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("SHARE_TAG", "TICKET_END");
                    intent.putExtra("titleName", "选择到达地");
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    startActivity(intent);
                } else {
                    toast.showToast(getActivity(), "出发地或到达地必须有一个为上海");
                }
            }
        });

        query_icon = (ImageView) rootView.findViewById(R.id.query_icon);
        query_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swap start and destination
                if (endLocalObj != null && "Y".equals(endLocalObj.getF())) {
                    SortModel obj = startLocalObj;
                    startLocalObj = endLocalObj;
                    endLocalObj = obj;
                    if (startLocalObj == null) {
                        query_start_local.setText("上海");
                        SharedUtil.setSharedPreferences(getActivity(), "TICKET_START", "");
                    } else {
                        query_start_local.setText(startLocalObj.getR());
                        SharedUtil.setSharedPreferences(getActivity(), "TICKET_START", startLocalObj.getJsonStr()+"");
                    }
                    if (endLocalObj == null) {
                        query_end_local.setText("上海");
                        SharedUtil.setSharedPreferences(getActivity(), "TICKET_END", "");
                    } else {
                        query_end_local.setText(endLocalObj.getR());
                        SharedUtil.setSharedPreferences(getActivity(), "TICKET_END", endLocalObj.getJsonStr()+"");
                    }
                    // The new endLocalObj decides whether the icon stays visible, so the state is
                    // checked again after the swap.
                    checkEditState();
                }
            }
        });

        start_date_week = (TextView) rootView.findViewById(R.id.start_date_week);
        start_date_time = (TextView) rootView.findViewById(R.id.start_date_time);
        app_time_panel = (LinearLayout) rootView.findViewById(R.id.app_time_panel);
        app_time_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectDateActivity.class);
                intent.putExtra("selectTime", time);
                // The activity is started on the host activity, so the result reaches it rather
                // than this fragment. The current time is passed as selectTime so the picker can
                // start from it.
                getActivity().startActivityForResult(intent, MSG_GET_TIME_S);
            }
        });

        // Before any date is picked, the trip defaults to now, so updateTimeUI shows today.
        time = System.currentTimeMillis();

        app_plate_tip = (LinearLayout) rootView.findViewById(R.id.app_plate_tip);
        app_flipper_tip = (ViewFlipper) rootView.findViewById(R.id.app_flipper_tip);

        app_plate_his = (LinearLayout) rootView.findViewById(R.id.app_plate_his);
        app_txt_his1 = (TextView) rootView.findViewById(R.id.app_txt_his1);
        app_txt_his2 = (TextView) rootView.findViewById(R.id.app_txt_his2);
        app_txt_his3 = (TextView) rootView.findViewById(R.id.app_txt_his3);
        app_txt_his4 = (TextView) rootView.findViewById(R.id.app_txt_his4);
        app_txt_his_clear = (TextView) rootView.findViewById(R.id.app_txt_his_clear);
        app_txt_his_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.clearCollection(TicketApplication.getInstance());
                // INVISIBLE keeps the panel's layout space, whereas GONE would let the views below
                // it move up.
                app_plate_his.setVisibility(View.INVISIBLE);
            }
        });
        updateHis();
        app_img_query_top_scan = (ImageView) rootView.findViewById(R.id.app_img_query_top_scan);
        app_img_query_top_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转扫描页面
                Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
                // Started on the host activity with MSG_SCAN_S as the request code;
                // getActivityResult later forwards the result string.
                getActivity().startActivityForResult(intent, MSG_SCAN_S);
            }
        });
        app_img_query_top_map = (ImageView) rootView.findViewById(R.id.app_img_query_top_map);
        app_img_query_top_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转地图页面
                String url = Config.DOMAIN + "/map";
                WebActivity.openWeb(getActivity(), url, "地图");
            }
        });
        app_update_info = (LinearLayout) rootView.findViewById(R.id.app_update_info);
        app_splash_title = (TextView) rootView.findViewById(R.id.app_splash_title);
        app_splash_content = (TextView) rootView.findViewById(R.id.app_splash_content);
        app_btn_splash = (Button) rootView.findViewById(R.id.app_btn_splash);
        app_btn_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a model whose IsMustUpdate is "Y", the download address opens through
                // ACTION_VIEW. With any other model the tap does nothing, and with no model it
                // retries the fetch.
                if (mVersionModel != null) {
                    if ("Y".equals(mVersionModel.getIsMustUpdate())) {
                        Uri uri = Uri.parse(mVersionModel.getDownUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } else {
                    updateVersion();
                }

            }
        });
        app_btn_splash_cancel = (Button) rootView.findViewById(R.id.app_btn_splash_cancel);
        app_btn_splash_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only retries while no version info exists; once a model is held, this button has
                // no effect here.
                if(mVersionModel==null){
                    updateVersion();
                }
            }
        });
        onPrepareData();

    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh while the views have not been found yet.
        if (query_start_local != null && query_end_local != null) {
            String start = SharedUtil.getSharedPreferencesValue(TicketApplication.getInstance(), "TICKET_START", "");
            String end = SharedUtil.getSharedPreferencesValue(TicketApplication.getInstance(), "TICKET_END", "");
            startLocalObj = JsonUtils.bindData(start, SortModel.class);
            endLocalObj = JsonUtils.bindData(end, SortModel.class);
            // Either an empty stored string or a failed bind falls back to the default text. The
            // start can therefore show 上海 while startLocalObj is null, and the search button then
            // asks for a start.
            if (StringUtils.isNull(start)||startLocalObj==null) {
                query_start_local.setText("上海");
            } else {
                query_start_local.setText(startLocalObj.getR());
            }
            if (StringUtils.isNull(end)||endLocalObj==null) {
                query_end_local.setText(emptyLocal);
            } else {
                query_end_local.setText(endLocalObj.getR());
            }

            checkEditState();

            // Redraws the date, because startQuery may have reset time to now since the last draw.
            updateTimeUI();

            updateHis();
        }
    }


    @Override
    public void onPrepareData() {
        // News already held in memory is only redrawn. Otherwise page 1 of 10 items of newsType N
        // is requested, with pageRequest sent as a nested JSON string rather than an object.
        if (mNewsModels != null && mNewsModels.size() > 0) {
            sendMessage(MSG_REFRESH_NEWS);
        } else {
            sendMessage(SHOW_PROGRESS);
            String postStr = "";
            JSONObject jsonObjectPage = new JSONObject();
            try {
                jsonObjectPage.put("page", 1);
                jsonObjectPage.put("size", 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("newsType", "N");
                jsonObject.put("districtId", "100101101");
                jsonObject.put("pageRequest", jsonObjectPage.toString() + "");
                postStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest2 httpRequest = new HttpRequest2("webNews.getWebNews", "" + postStr) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    // The data field is JSON whose content array is bound to NewsModel. Empty data
                    // leaves mNewsModels as it was and posts no refresh.
                    String result = (String) map.get("data");
                    if (!StringUtils.isNull(result)) {
                        String content = JsonUtils.getValue(result, "content");
                        mNewsModels = (ArrayList<NewsModel>) JsonUtils.bindDataList(content, NewsModel.class);
                        sendMessage(MSG_REFRESH_NEWS);
                    }
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    // Shows the server's msg when present, otherwise a generic failure text.
                    if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                        String msg = (String) map.get("msg");
                        toast.showToast(getActivity(), msg + "");
                    } else {
                        toast.showToast(getActivity(), "请求失败");
                    }

                }
            };

            RequestExecutor.doAsync(httpRequest);

        }
        // SHARE_UPDATE_TIME defaults to now, so a first run counts as today. It then finds an
        // empty SHARE_BUS_CONFIG and reaches getBusInfo through the else branch. A stamp from an
        // earlier day clears busConfig and mVersionModel, so both are fetched again.
        if (!DateFormatUtils.isToday(SharedUtil.getSharedPreferencesValue(getContext(), "SHARE_UPDATE_TIME", System.currentTimeMillis()))) {
            Config.busConfig = "";
            mVersionModel = null;
            getBusInfo();
        } else {
            Config.busConfig = SharedUtil.getSharedPreferencesValue(getContext(), "SHARE_BUS_CONFIG", "");
            String versionStr = SharedUtil.getSharedPreferencesValue(getContext(), "SHARE_VERSION_STR", "");
            if (!StringUtils.isNull(versionStr)) {
                mVersionModel = JsonUtils.bindData(versionStr, VersionModel.class);
            } else {
                mVersionModel = null;
            }
            // If either the config or the version model is missing from the cache, everything is
            // fetched again. Otherwise the cached ones are applied as fetched ones would be: isClose,
            // then the version check through MSG_UPDATE_IS_CLOSE.
            if (!StringUtils.isNull(Config.busConfig) && mVersionModel != null) {
                // The cached configuration takes the same path as a fresh one, and progress is
                // removed here because no request is pending.
                isClose = JsonUtils.getValue(Config.busConfig, "isClose");
                sendMessage(REMOVE_PROGRESS);
                sendMessage(MSG_UPDATE_IS_CLOSE);
            } else {
                getBusInfo();
            }
        }
    }


    private void updateTimeUI() {
        // Nothing is drawn while time is not positive. A label from getTodayTomorrowOrDayAfter is
        // appended to the weekday only when it is non-empty.
        if (time > 0) {
            String d = DateUtils.formatDateTime(TicketApplication.getInstance(), time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
            String t = DateUtils.formatDateTime(TicketApplication.getInstance(), time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
            String week = DateFormatUtils.getTodayTomorrowOrDayAfter(time);
            if (!StringUtils.isNull(week)) {
                d = d + " " + week;
            }
            start_date_week.setText(d);
            start_date_time.setText(t);
        }
    }

    /**
     * Compares year, month and day only, so any hour today is accepted. Yesterday shows the toast
     * and leaves time unchanged.
     */
    public void setDate(Date date) {
        Calendar temp = Calendar.getInstance();
        temp.setTimeInMillis(date.getTime());
        int year = temp.get(Calendar.YEAR);
        int month = temp.get(Calendar.MONTH);
        int day = temp.get(Calendar.DATE);
        temp.setTimeInMillis(System.currentTimeMillis());
        int todayYear = temp.get(Calendar.YEAR);
        int todayMonth = temp.get(Calendar.MONTH);
        int todayDay = temp.get(Calendar.DATE);

        if (todayYear > year || (todayYear == year && todayMonth > month) || (todayYear == year && todayMonth == month && todayDay > day)) {
            toast.showToast(getActivity(), "请选择今天或之后的时间");
        } else {
            // temp still holds now, so set(year, month, day) keeps the current hour and minute.
            // For example, a day picked at 14:30 is stored as that day at 14:30.
            temp.set(year, month, day);
            time = temp.getTimeInMillis();
            updateTimeUI();
        }

    }

    /**
     * Does nothing before init has found the icon. The icon is visible only when the destination's
     * F is exactly "Y"; a null destination or any other value hides it.
     */
    public void checkEditState() {
        if (query_icon != null) {
            boolean isEditable = false;
            if (endLocalObj != null) {
                LogDebugger.println("checkEditState " + endLocalObj.getF());
                isEditable = "Y".equals(endLocalObj.getF());
            }
            if (isEditable) {
                query_icon.setVisibility(View.VISIBLE);
            } else {
                query_icon.setVisibility(View.INVISIBLE);
            }
        }
    }




    /**
     * Both of these request codes were started on the host activity, not on this fragment. Results
     * are handed on with the same id, and onHandleMessage switches on it.
     */
    public void getActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogDebugger.info(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // Only RESULT_OK with an Intent is forwarded, and a cancelled picker or scanner is
        // ignored. The date extra is read as a serialized Date.
        if (MSG_GET_TIME_S == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Date date = (Date) data.getSerializableExtra("date");
                LogDebugger.info(TAG, "FLAG_SELECT_DATE " + date);
                sendMessage(MSG_GET_TIME_S, date);
            }
        } else if (MSG_SCAN_S == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String scanResult = data.getStringExtra("result");
                LogDebugger.info(TAG, "FLAG_SCAN_RESULT " + scanResult);
                sendMessage(MSG_SCAN_S, scanResult);
            }
        }
    }

    /**
     * Shows at most the first four saved routes. Each label is allPos with its last "-" segment
     * removed, so "A-B-P" displays as "A-B". All four labels are cleared first, so a shorter list
     * leaves the unused slots blank.
     */
    void updateHis() {
        ArrayList<Object> objArrayList = Config.getCollections(TicketApplication.getInstance());
        if (objArrayList != null && objArrayList.size() >= 1) {
            app_plate_his.setVisibility(View.VISIBLE);
            app_txt_his1.setText("");
            app_txt_his2.setText("");
            app_txt_his3.setText("");
            app_txt_his4.setText("");
            int size = objArrayList.size();
            CollentionModel collentionModel = (CollentionModel) objArrayList.get(0);
            String route = collentionModel.getAllPos();
            route = route.substring(0, route.lastIndexOf("-"));
            app_txt_his1.setText(route);
            // The tag carries the whole model, so the shared click logic can read allPos without
            // an index.
            app_txt_his1.setTag(collentionModel);
            app_txt_his1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollentionModel cm = (CollentionModel) v.getTag();
                    selectHis(cm);
                }
            });
            if (size > 1) {
                collentionModel = (CollentionModel) objArrayList.get(1);
                route = collentionModel.getAllPos();
                route = route.substring(0, route.lastIndexOf("-"));
                app_txt_his2.setText(route);
                app_txt_his2.setTag(collentionModel);
                app_txt_his2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CollentionModel cm = (CollentionModel) v.getTag();
                        selectHis(cm);
                    }
                });
                if (size > 2) {
                    collentionModel = (CollentionModel) objArrayList.get(2);
                    route = collentionModel.getAllPos();
                    route = route.substring(0, route.lastIndexOf("-"));
                    app_txt_his3.setText(route);
                    app_txt_his3.setTag(collentionModel);
                    app_txt_his3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CollentionModel cm = (CollentionModel) v.getTag();
                            selectHis(cm);
                        }
                    });
                    if (size > 3) {
                        collentionModel = (CollentionModel) objArrayList.get(3);
                        route = collentionModel.getAllPos();
                        route = route.substring(0, route.lastIndexOf("-"));
                        app_txt_his4.setText(route);
                        app_txt_his4.setTag(collentionModel);
                        app_txt_his4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CollentionModel cm = (CollentionModel) v.getTag();
                                selectHis(cm);
                            }
                        });
                    }
                }
            }
        } else {
            app_plate_his.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * allPos must have at least three "-" parts: start, arrival and province. "A-B-P" calls
     * startQuery("A", "B", "P"), while fewer parts do nothing. Exceptions are swallowed, so a
     * malformed entry is silently ignored.
     */
    void selectHis(CollentionModel cm) {
        if ("Y".equals(isClose)) {
            toast.showToast(getActivity(), "已关闭售票");
            return;
        }
        String allpos = cm.getAllPos();
        try {
            String[] a = allpos.split("-");
            if (a != null && a.length > 2) {
                startQuery(a[0],a[1],a[2]);
            }
        } catch (Exception e) {
        }
    }

    //开始搜索
    void startQuery(String startRegionName, String arriveRegionName,String p) {
        // The route is saved as "start-arrive-province", the format that updateHis trims for
        // display and selectHis splits. It is saved before the list opens, so the history is
        // already current on return.
        Config.saveCollection(getActivity(), startRegionName + "-" + arriveRegionName+"-"+p);
        Intent intent = new Intent(getActivity(), TicketListActivity.class);
        intent.putExtra("fromRegionName", startRegionName + "");
        intent.putExtra("fromProv", p + "");
        intent.putExtra("arriveRegionName", arriveRegionName + "");
        // The chosen day goes with the intent, then time is reset to now, so the next search
        // defaults to today unless a date is picked again.
        intent.putExtra("time", time);
        time = System.currentTimeMillis();
        startActivity(intent);
    }


    /**
     * removeAllViews comes first so that repeated refreshes do not stack duplicate titles. Each
     * title is tagged with its model, and a click opens showNews for that webNewsId.
     */
    void updateNewsUI() {
        if (mNewsModels != null && mNewsModels.size() > 0) {
            app_plate_tip.setVisibility(View.VISIBLE);
            app_flipper_tip.removeAllViews();
            int size = mNewsModels.size();
            for (int i = 0; i < size; i++) {
                NewsModel nm = mNewsModels.get(i);
                TextView textView = new TextView(mctx);
                textView.setText(nm.getNewsTitle() + "");
                textView.setTextColor(getResources().getColor(R.color.app_color_text));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setTag(nm);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsModel nm = (NewsModel) v.getTag();
                        String url = Config.DOMAIN + "/showNews?webNewsId=" + nm.getWebNewsId();
                        WebActivity.openWeb(getActivity(), url, "新闻");
                    }
                });
                app_flipper_tip.addView(textView);
            }
        } else {
            app_plate_tip.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * On success with data, the configuration is kept in memory and in SHARE_BUS_CONFIG, isClose
     * is read from it, and MSG_UPDATE_IS_CLOSE moves on to the version check. Empty data only
     * removes the progress, and failure posts NETWORK_ERROR.
     */
    void getBusInfo() {
        sendMessage(SHOW_PROGRESS);
        String postStr = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("districtId", "100101101");
            postStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequest2 httpRequest = new HttpRequest2("baseInfo.getBusiPara", "" + postStr) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String result = (String) map.get("data");
                if (!StringUtils.isNull(result)) {
                    Config.busConfig = result;
                    SharedUtil.setSharedPreferences(getContext(), "SHARE_BUS_CONFIG", "" + Config.busConfig);
                    isClose = JsonUtils.getValue(result, "isClose");
                    sendMessage(MSG_UPDATE_IS_CLOSE);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(NETWORK_ERROR);
            }
        };

        RequestExecutor.doAsync(httpRequest);
    }


    /**
     * Hides the panel first, so it reappears only when a failure or a required update is posted.
     */
    protected void updateVersion() {
        //检查版本更新
        if (app_update_info != null) {
            app_update_info.setVisibility(View.INVISIBLE);
        }

        // A held model skips the request and goes straight to GET_UPDATE_SUCCESS, which decides
        // the panel from the cached fields.
        if (mVersionModel == null) {
            if (StringUtils.isNull(version)) {
                try {
                    // Reads the package info through the static AppMainActivity instance rather
                    // than through this fragment's context.
                    version = AppMainActivity.mAppMainActivity.getPackageManager().
                            getPackageInfo(AppMainActivity.mAppMainActivity.getPackageName(), 0).versionName;
                    version = "v" + version;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String postStr = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appType", "android");
                jsonObject.put("version", version + "");
                postStr = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest2 httpRequest = new HttpRequest2("baseInfo.getVersionInfo", "" + postStr) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    // The raw JSON is stored under SHARE_VERSION_STR and the day is stamped in
                    // SHARE_UPDATE_TIME even when data is empty. An empty reply therefore blocks
                    // refetching by onPrepareData for the rest of the day, although the null model
                    // still sends it to getBusInfo.
                    String result = (String) map.get("data");
                    if (!StringUtils.isNull(result)) {
                        mVersionModel = JsonUtils.bindData(result, VersionModel.class);
                        SharedUtil.setSharedPreferences(getContext(),"SHARE_VERSION_STR",""+result);
                    }
                    SharedUtil.setSharedPreferences(getContext(),"SHARE_UPDATE_TIME",System.currentTimeMillis());
                    mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_SUCCESS));
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    // Failure leaves mVersionModel null, so both splash buttons retry the request.
                    mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_FAILURE));
                }
            };
            RequestExecutor.doAsync(httpRequest);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_SUCCESS));
        }
    }
}
