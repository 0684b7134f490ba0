/*
 * Hosts three order-list pages in a pager driven by three tab labels. onCreate binds the labels
 * first, because setIndView recolors them, and then builds the pager, its adapter and the three
 * MyOrderListFragment pages. The static currIndex picks the starting page, and
 * MyOnPageChangeListener updates it whenever a page is selected. A tap on a label changes the
 * pager's item, and the listener then recolors the labels and calls onPrepareData on that page.
 * Because currIndex is static, a new instance opens on the page last selected in the same process.
 */
package com.sh.masterstation.ticket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.masterstation.ticket.base.BaseFragment;
import com.sh.masterstation.ticket.fragment.MyOrderListFragment;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.widget.ViewPager;

import java.util.ArrayList;

public class MainTicketManageActivity extends FragmentActivity {
    private static final String TAG = "MainTicketManageActivity";
    /**
     * 引导对应的点
     */
    private TextView app_txt_ind1, app_txt_ind2, app_txt_ind3;
    /**
     * 页卡内容
     */
    public ViewPager mPager;
    /**
     * Fragment列表
     */
    private ArrayList<Fragment> fragmentsList;
    /**
     * 当前页卡编号
     */
    public static int currIndex = 0;

    /**
     * 填充界面
     */
    private MyFragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment manager is given no saved state: InitViewPager makes the three pages anew
        // each time, and pages it restored would be shown in their place (without their type)
        // while the new ones, never attached, were the ones loaded.
        super.onCreate(null);
        setContentView(R.layout.main_ticketmanage);

        // The labels must be bound before InitViewPager, which calls setIndView on them; their
        // click handlers read mPager only when tapped, after it is set.
        InitIndView();
        InitViewPager();
    }

    /**
     * 初始化底部tab
     */
    private void InitIndView() {
        app_txt_ind1=(TextView)findViewById(R.id.app_txt_ind1);
        app_txt_ind1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label of the page already shown does nothing; otherwise
                // setCurrentItem leads to onPageSelected, which does the recoloring and loading.
                if (currIndex != 0) {
                    mPager.setCurrentItem(0);
                }
            }
        });
        app_txt_ind2=(TextView)findViewById(R.id.app_txt_ind2);
        app_txt_ind2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currIndex != 1) {
                    mPager.setCurrentItem(1);
                }
            }
        });
        app_txt_ind3=(TextView)findViewById(R.id.app_txt_ind3);
        app_txt_ind3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currIndex != 2) {
                    mPager.setCurrentItem(2);
                }
            }
        });

    }

    /**
     * 初始化Viewpager页
     */
    private void InitViewPager() {
        LogDebugger.println(TAG + " InitViewPager " + currIndex);

        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.setOffscreenPageLimit(3);//设置viewpager预加载个数，默认只加载当前页
        mPager.setSwipeEnabled(false);//viewpager滑动事件
        fragmentsList = new ArrayList<Fragment>();


        // Each page is the same fragment class given a different string, added in the order that
        // matches label indices 0, 1 and 2.
        MyOrderListFragment mFragment1 = new MyOrderListFragment("nontrip");
        MyOrderListFragment mFragment2 = new MyOrderListFragment("unpaid");
        MyOrderListFragment mFragment3 = new MyOrderListFragment("his");


        fragmentsList.add(mFragment1);
        fragmentsList.add(mFragment2);
        fragmentsList.add(mFragment3);


        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentsList);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(currIndex);


        setIndView(currIndex);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        // The listener is attached only after setCurrentItem(currIndex), so no onPageSelected runs
        // for the starting page, and this branch loads its data directly. Example: currIndex 2
        // left from an earlier visit opens the third page and calls mFragment3.onPrepareData here.
        // A value outside 0..2 loads nothing.
        if(currIndex==0){
        	mFragment1.onPrepareData();
        }else if(currIndex==1){
        	mFragment2.onPrepareData();
        }else if(currIndex==2){
        	mFragment3.onPrepareData();
        }
    }


    /**
     * 设置引导对应的点
     *
     * @param position
     */
    private void setIndView(int position) {

        // All three labels are reset to white text on a transparent background before one is
        // highlighted. Positions 0 to 2 each highlight exactly one label, and any other position
        // highlights none.
        app_txt_ind1.setTextColor(
                getResources().getColor(android.R.color.white));
        app_txt_ind2.setTextColor(
                getResources().getColor(android.R.color.white));
        app_txt_ind3.setTextColor(
                getResources().getColor(android.R.color.white));

        app_txt_ind1.setBackgroundColor(
                getResources().getColor(android.R.color.transparent));
        app_txt_ind2.setBackgroundColor(
                getResources().getColor(android.R.color.transparent));
        app_txt_ind3.setBackgroundColor(
                getResources().getColor(android.R.color.transparent));

        if (position == 0) {

            app_txt_ind1.setTextColor(
                    getResources().getColor(R.color.app_color_blue));

            app_txt_ind1.setBackgroundResource(R.drawable.app_btn_bg_white);

        } else if (position == 1) {

            app_txt_ind2.setTextColor(
                    getResources().getColor(R.color.app_color_blue));

            app_txt_ind2.setBackgroundResource(R.drawable.app_btn_bg_white);

        } else if (position == 2) {

            app_txt_ind3.setTextColor(
                    getResources().getColor(R.color.app_color_blue));

            app_txt_ind3.setBackgroundResource(R.drawable.app_btn_bg_white);

        }
    }


    /**
     * Keeps currIndex, the label colors and page data in step with the pager; only selection is
     * handled, and the scroll callbacks are left empty.
     */
    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageSelected(int arg0) {
            // Stored first, because both setIndView and the getItem lookup below use currIndex.
            currIndex = arg0;
            setIndView(currIndex);


            // The page is fetched from the adapter and cast to BaseFragment. Any exception from
            // the lookup, the cast or onPrepareData is logged, and the selection itself still
            // stands.
            try {
                ((BaseFragment) mAdapter.getItem(currIndex)).onPrepareData();
            } catch (Exception e) {
                LogDebugger.error(TAG, "载入数据 Exception " + e.toString());
            }

        }


    }
}
