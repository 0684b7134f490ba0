/*
 * Base list screen built on BaseActivity. Its init binds one MyAdapter to either a ListView or a
 * SwipeListView, chosen by mViewId. The adapter reads items only from mObjects and delegates row
 * views to getItemView. onRefresh first copies mEntries into mObjects and then notifies the
 * adapter, while onRefreshList only notifies, for changes made to mObjects directly.
 */
package com.sh.masterstation.ticket.base;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.widget.SwipeListView;

import java.util.ArrayList;

/**
 * 列表Activity基类
 */
public abstract class BaseListActivity<T> extends BaseActivity implements  AdapterView.OnItemClickListener {
	/**
	 * Staging list that subclasses fill; the adapter never reads it directly.
	 */
	protected ArrayList<T> mEntries = new ArrayList<T>(1);
	protected ArrayList<T> mObjects = new ArrayList<T>(1);
	protected MyAdapter mAdapter;
    protected AdapterView<?> mAdapterView;
	protected int mViewId = android.R.id.list;

	@Override
	protected void onRefresh() {
		// Skipped when both fields name the same list or mObjects is null; the copy keeps the same
		// list object the adapter reads.
		if (mObjects != mEntries && mObjects != null) {
			mObjects.clear();
			for (int i = 0; i < mEntries.size(); i++) {
				mObjects.add(mEntries.get(i));
			}
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRefreshList() {
	    if(mAdapter != null) {
	        mAdapter.notifyDataSetChanged();
	    }
	}

    /**
     * Only these two ids are recognised; any other mViewId leaves mAdapterView null and list then
     * binds nothing.
     */
    protected void setView() {
        if (mViewId == android.R.id.list) {
            mAdapterView = (ListView) findViewById(mViewId);
        } else if(mViewId == R.id.app_swipe_listview) {
            mAdapterView = (SwipeListView) findViewById(mViewId);
        }
    }

	protected void list() {
		// The adapter and view lookup happen once, so mViewId must be set before the first list
		// call; later calls rebind the same adapter.
		if (mAdapter == null) {
			mAdapter = new MyAdapter();
            setView();
		}
        if (mViewId == android.R.id.list) {
            ((ListView)mAdapterView).setAdapter(mAdapter);
        } else if(mViewId == R.id.app_swipe_listview) {
            ((SwipeListView)mAdapterView).setAdapter(mAdapter);
        }
	}

	@Override
	protected void init() {
		super.init();
		list();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected ListView getListView() {
        return (ListView)mAdapterView;
	}
	
	protected void addListHeaderAndFooter() {
		
	}

	/**
	 * 列表适配器
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mObjects == null ? 0 : mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end yields null rather than an exception.
			return mObjects.size() > position ? mObjects.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions at or past getCount produce no view.
			if (position >= getCount()) {
				return null;
			}
			return getItemView(position, convertView, parent);
		}

	}

	/**
	 * 项视图
	 * @param position 项位置
	 * @param convertView
	 * @param parent
	 * @return 项视图
	 */
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/**
	 * Scales by densityDpi/160 and truncates: 10 dp at 480 dpi gives 30 px, 1.5 dp at 240 dpi
	 * gives 2.25, which becomes 2.
	 */
	public int convertDpToPixel(float dp)
	{
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return (int) px;
	}
}
