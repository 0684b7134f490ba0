/*
 * Base for a fragment that shows a list of T in a ListView through its inner adapter. Subclasses
 * fill mEntries with fetched data and draw each row in getItemView. onRefresh copies mEntries into
 * mObjects, the list the adapter actually reads, then shows the empty view or a toast and redraws.
 * init replaces the toast with one bound to the activity and wires up the ListView, the adapter
 * and item clicks. swapItems and setItem change mObjects in place and notify the adapter.
 */
package com.sh.masterstation.ticket.base;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;

import java.util.ArrayList;

public abstract class BaseListFragment<T> extends BaseFragment implements
		AdapterView.OnItemClickListener {
	protected String TAG = this.getClass().getSimpleName();

	protected BaseListFragment.MyFragmentAdapter mAdapter;
	// 由于接口返回数据类的不同，所以应当在实际使用中实例化此变量进行接口封装
	protected ArrayList<T> mEntries = new ArrayList<T>(1);
	/**
	 * Items the adapter shows; mEntries holds the latest fetched data and onRefresh copies it
	 * here.
	 */
	protected ArrayList<T> mObjects = new ArrayList<T>(1);
	/**
	 * Only android.R.id.list makes initListView look the view up itself; with any other id a
	 * subclass must supply mAdapterView.
	 */
	protected int mViewId = android.R.id.list;

	protected AdapterView<?> mAdapterView;
	protected View emptyView;
	/**
	 * Built without a context; init replaces it with one tied to the activity.
	 */
	protected ToastUtil toast = new ToastUtil(null);
	protected boolean needEmptyView = false;
	protected boolean needShowEmptyToast = true;
	/**
	 * Page size; the refresh subclass treats a page shorter than this as the last one.
	 */
	protected final int PAGENUM = 10; // 每页的条数

	/**
	 * 用 mEntries 刷新列表数据，并更新空数据视图
	 */
	@Override
	protected void onRefresh() {
		// Skips the copy when both names point to the same list, since clearing mObjects would
		// then also empty mEntries.
		if (mObjects != mEntries && mObjects != null && mEntries != null) {
			mObjects.clear();
			for (int i = 0; i < mEntries.size(); i++) {
				mObjects.add(mEntries.get(i));
			}
		}
		// With needEmptyView set, an empty or null list shows emptyView. Otherwise emptyView is
		// hidden, and an empty list shows a toast instead unless needShowEmptyToast is off.
		if (needEmptyView && (mObjects == null || mObjects.size() < 1)) {
			if (emptyView != null)
				emptyView.setVisibility(View.VISIBLE);
		} else {
			if (!needEmptyView && (mObjects == null || mObjects.size() < 1)
					&& needShowEmptyToast) {
				showToast("暂无数据");
			}
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * 是否需要数据为空的提示框
	 */
	protected void setNeedEmptyView(boolean isNeed) {
		needEmptyView = isNeed;
	}

	protected boolean needDoBackView = false;

	/**
	 * 是否需要单击回退
	 */
	protected void setNeedDoBackView(boolean isNeed) {
		needDoBackView = isNeed;

	}

	/**
	 * 是否需要数据为空的提示信息
	 */
	protected void setNeedShowEmptyToast(boolean isNeed) {
		needShowEmptyToast = isNeed;
	}

	/**
	 * 初始化 mObjects 对象
	 */
	protected void initObjects() {
		if (mObjects == null) {
			mObjects = new ArrayList<T>(1);
		}
	}

	/**
	 * 在主线程执行刷新
	 */
	@Override
	public void onRefreshList() {
		// runningFlag comes from BaseFragment; while it is false the adapter is not told of
		// changes.
		if (mAdapter != null && (runningFlag == true)) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public class MyFragmentAdapter extends BaseAdapter {
		public MyFragmentAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return getObjectsCount();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			return mObjects.size() > position ? mObjects
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows past getObjectsCount get no view; other rows are built by the subclass's
			// getItemView.
			if (position >= getCount())
				return null;
			return getItemView(position, convertView, parent);
		}

	}

	/**
	 * ListView
	 */
	protected ListView getListView() {
		return (ListView) mAdapterView;
	}

	protected void initListView() {
		// The adapter and, for the default id, the ListView lookup are created only once. Later
		// calls reuse them but set the adapter and click listener again.
		if (mAdapter == null) {
			mAdapter = new MyFragmentAdapter();
			if (mViewId == android.R.id.list) {
				mAdapterView = (ListView) rootView.findViewById(mViewId);
			}
		}
		// Headers and footers go in before setAdapter, which older ListView versions require.
		addListHeaderAndFooter();
		((ListView) mAdapterView).setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(this);
	}

	/*
	 * 添加ListView的高部和底部
	 */
	protected void addListHeaderAndFooter() {
	}

	@Override
	protected void init() {
		super.init();
		LogDebugger.info(TAG, "BaseListFragment init ");
		toast = new ToastUtil(getActivity());
		// A failure here is printed and swallowed, which leaves the list without an adapter.
		try {
			initListView();
		} catch (Exception e) {
			// 初始化Adapter出错
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adapter getCount()函数，返回 mObjects 的条目数
	 */
	public int getObjectsCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	/**
	 * 交换两个选中的项目
	 */
	public void swapItems(int position1, int position2) {
		// Does nothing for negative, out-of-range or equal positions, or before the adapter
		// exists.
		if (mObjects == null || mAdapter == null || position1 < 0
				|| position2 < 0 || position1 >= mObjects.size()
				|| position2 >= mObjects.size() || position1 == position2)
			return;
		ListView listView = this.getListView();

		if (listView != null) {
			int pos = position1 < position2 ? position1 : position2;
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			// Scrolls when the upper item is above the visible rows or within the last two of
			// them. For example, with first 10, last 19 and pos 3: 3 - 9/2 = 3 - 4 = -1, clamped
			// to 0.
			if (pos < first || pos > last - 2) {
				pos = pos - (last - first) / 2;
				if (pos < 0)
					pos = 0;
				// smoothScrollToPositionFromTop exists only from Honeycomb on; older devices just
				// scroll the row into view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					listView.smoothScrollToPositionFromTop(pos, 0);
				} else {
					listView.smoothScrollToPosition(pos);
				}
			}
		}
		// The swap goes through setItem, so the adapter is notified twice.
		T temp = mObjects.get(position1);
		setItem(position1, mObjects.get(position2));
		setItem(position2, temp);
	}

	/**
	 * 对已有的Item进行替换
	 * 
	 * @param position
	 * @param obj
	 */
	public void setItem(int position, T obj) {
		if (mObjects == null || mAdapter == null) {
			return;
		}
		// No bounds check here: a position outside mObjects throws from ArrayList.set.
		mObjects.set(position, obj);
		mAdapter.notifyDataSetChanged();
	}

	protected void showToast(int resId) {
		// Nothing is shown for resource 0 or once the fragment is detached from its activity.
		if (resId == 0 || getActivity() == null)
			return;
		if (toast != null) {
			toast.showToast(getActivity(), resId);
		}
	}

	protected void showToast(String msg) {
		if (StringUtils.isNull(msg) || getActivity() == null)
			return;
		if (toast != null) {
			toast.showToast(getActivity(), msg);
		}
	}

	protected abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 将dp转换为px的方法
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// densityDpi / 160 gives the scale; for example, 10 dp at 480 dpi is 30 px, truncated
		// toward zero.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

}
