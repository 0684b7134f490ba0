/*
 * Message tab screen. It shows a pager with swiping turned off, over a fragment list that holds
 * one MessageShowFragment whose url is built from the logged-in member's id, and two text
 * indicators above it. Clicking an indicator moves the pager. A page change restyles the
 * indicators and calls onPrepareData on the selected fragment. The first page is styled and loaded
 * directly at the end of InitViewPager, because the page listener is attached only after the pager
 * is set to 0.
 */
package com.sh.masterstation.ticket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.masterstation.ticket.base.BaseFragment;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.fragment.MessageShowFragment;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.widget.ViewPager;

import java.util.ArrayList;

public class MainMessageManageActivity extends FragmentActivity {

    /**
     * Log lines from this screen carry this tag.
     */
    private static final String TAG = "MainTicketManageActivity";

    public ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList;
    private FragmentPagerAdapter mAdapter;

    private TextView msgTxtInd1,msgTxtInd2;

    /**
     * Index of the page on show; updated only in the page listener.
     */
    private int currIndex = 0;//当前页卡编号

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment manager is given no saved state: InitViewPager makes the pages anew, and a
        // restored one would be shown while results and loads went to the new, never attached one.
        super.onCreate(null);
        setContentView(R.layout.main_messagemanage);
        InitIndView();
        InitViewPager();
    }

    private void InitIndView() {
        msgTxtInd1 = (TextView) findViewById(R.id.msgTxtInd1);
        msgTxtInd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(0);
            }
        });
        msgTxtInd2 = (TextView) findViewById(R.id.msgTxtInd2);
        msgTxtInd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(1);
            }
        });
    }

    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        // Keeps up to two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);
        mPager.setSwipeEnabled(false);

        fragmentsList = new ArrayList<Fragment>();

        // The member id is read once, when the activity is created, so a later login change is not
        // reflected until the activity is built again.
        String memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();

        MessageShowFragment messageShowFragment = new MessageShowFragment();
        messageShowFragment.url = RequestConstant.getNewConsultUri(memberId);

        fragmentsList.add(messageShowFragment);

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);

        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(0);
        // Called directly because the listener is not attached yet, so no onPageSelected fires for
        // page 0.
        setIndView(0);

        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Loads the first page's data here, since selecting it above produced no page callback.
        messageShowFragment.onPrepareData();
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            setIndView(currIndex);

            // A failure to cast or load is only logged; the indicators have already switched.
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
     * Resets both indicators to black on white, then highlights one. Any index other than 0 or 1
     * leaves both plain.
     */
    private void setIndView(int index) {
        msgTxtInd1.setTextColor(this.getResources().getColor(android.R.color.black));
        msgTxtInd1.setBackgroundColor(this.getResources().getColor(android.R.color.white));
        msgTxtInd2.setTextColor(this.getResources().getColor(android.R.color.black));
        msgTxtInd2.setBackgroundColor(this.getResources().getColor(android.R.color.white));
        if (index == 0) {
            msgTxtInd1.setTextColor(this.getResources().getColor(R.color.app_color_grey));
            msgTxtInd1.setBackgroundColor(this.getResources().getColor(R.color.app_color_bg_black));
        } else if (index == 1) {
            msgTxtInd2.setTextColor(this.getResources().getColor(R.color.app_color_grey));
            msgTxtInd2.setBackgroundColor(this.getResources().getColor(R.color.app_color_bg_black));
        }
    }
}
