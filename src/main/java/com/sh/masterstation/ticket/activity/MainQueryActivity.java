/*
 * Query tab screen. It shows a pager with swiping turned off over one QueryTicketFragment, with
 * two indicator panels that swap icons and colours for the selected page. Screens started for a
 * date choice or a scan report back through onActivityResult. That method forwards only OK results
 * that carry data to the query fragment at index 0, passing the original request code so the
 * fragment can tell which result it has.
 */
package com.sh.masterstation.ticket.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.masterstation.ticket.base.BaseFragment;
import com.sh.masterstation.ticket.fragment.QueryTicketFragment;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
@SuppressWarnings("deprecation")
public class MainQueryActivity extends FragmentActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * Request codes; onActivityResult tells date and scan results apart by these.
     */
    public static final int FLAG_SELECT_DATE = 1000;
    public static final int FLAG_SCAN_RESULT = 1001;

    private static final String TAG = "MainQueryActivity";

    public ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList;
    private FragmentPagerAdapter mAdapter;

    private LinearLayout ind_panel_1,ind_panel_2;
    private ImageView ind_img_1,ind_img_2;
    private TextView ind_txt_1,ind_txt_2;

    private int currIndex = 0;//当前页卡编号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment manager is given no saved state: InitViewPager makes the query page anew, and a
        // restored one would be shown while results and loads went to the new, never attached one.
        super.onCreate(null);
        setContentView(R.layout.main_query);
        InitIndView();
        InitViewPager();
    }

    private void InitIndView() {
        ind_panel_1 = (LinearLayout) findViewById(R.id.ind_panel_1);
        ind_panel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the pager call when this page is already current.
                if (currIndex != 0)
                    mPager.setCurrentItem(0);
            }
        });
        ind_panel_2 = (LinearLayout) findViewById(R.id.ind_panel_2);
        ind_panel_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currIndex != 1)
                    mPager.setCurrentItem(1);
            }
        });

        ind_img_1 = (ImageView) findViewById(R.id.ind_img_1);
        ind_img_2 = (ImageView) findViewById(R.id.ind_img_2);
        ind_txt_1 = (TextView) findViewById(R.id.ind_txt_1);
        ind_txt_2 = (TextView) findViewById(R.id.ind_txt_2);
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.setOffscreenPageLimit(2);
        fragmentsList = new ArrayList<Fragment>();

		mPager.setSwipeEnabled(false);
        fragmentsList.add(new QueryTicketFragment());

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);

        mPager.setAdapter(mAdapter);
        // The listener is attached after this call, so setIndView is not run at start, and the
        // indicators keep the look the layout gives them.
        mPager.setCurrentItem(0);

        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            setIndView(currIndex);

            try {
                ((BaseFragment) mAdapter.getItem(currIndex)).onPrepareData();
            } catch (Exception e) {
                LogDebugger.error(TAG, "载入数据 Exception " + e.toString());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Swaps both icons and text colours; an index other than 0 or 1 leaves them as they were.
     */
    private void setIndView(int index){
        if(index==0){
            ind_img_1.setImageResource(R.drawable.app_icon_query_select);
            ind_img_2.setImageResource(R.drawable.app_icon_favorites_unselect);
            ind_txt_1.setTextColor(this.getResources().getColor(R.color.app_color_blue2));
            ind_txt_2.setTextColor(this.getResources().getColor(R.color.app_color_grey));
        }else if(index==1){
            ind_img_1.setImageResource(R.drawable.app_icon_query_unselect);
            ind_img_2.setImageResource(R.drawable.app_icon_favorites_select);
            ind_txt_1.setTextColor(this.getResources().getColor(R.color.app_color_grey));
            ind_txt_2.setTextColor(this.getResources().getColor(R.color.app_color_blue2));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogDebugger.info(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        // A cancelled result, or one without data, is ignored for both codes.
        if (FLAG_SELECT_DATE == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                // The date comes back as a serializable Date extra and is only logged here; the
                // fragment receives the full intent.
                Date selectDate = (Date) data.getSerializableExtra("date");
                LogDebugger.info(TAG, "FLAG_SELECT_DATE " + selectDate);
                ((QueryTicketFragment)fragmentsList.get(0)).getActivityResult(requestCode, resultCode, data);
            }
        } else if(FLAG_SCAN_RESULT == requestCode){
            if(Activity.RESULT_OK == resultCode && data != null){
                // The scan text is read from the "result" extra for logging before the intent is
                // passed on.
                String scanResult = data.getStringExtra("result");
                LogDebugger.info(TAG, "FLAG_SCAN_RESULT " + scanResult);
                ((QueryTicketFragment)fragmentsList.get(0)).getActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Does nothing; the chosen date arrives through onActivityResult instead.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

    }
}
