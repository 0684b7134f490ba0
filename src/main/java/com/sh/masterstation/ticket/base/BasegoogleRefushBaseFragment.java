/*
 * Extends the list base with pull-to-refresh and load-more through a RefreshLayout. Pulling down
 * calls swipeOnRefresh, and load-more is delivered to this class as the layout's OnLoadListener.
 * Subclasses post REFRESH_DOWN_SUCCESS or REFRESH_UP_SUCCESS after filling mEntries.
 * onHandleMessage then merges the page into mObjects, prepending or appending only the items
 * isSameObj does not match, and resets the layout's spinners and its no-more state. curPage tracks
 * paging through initPage and getNextPage.
 */
package com.sh.masterstation.ticket.base;

import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.util.LogDebugger;

/**
 * Extends the raw BaseListFragment, so list items are typed as Object here.
 */
public abstract class BasegoogleRefushBaseFragment extends BaseListFragment
		implements RefreshLayout.OnLoadListener {

	/**
	 * Message codes that a subclass sends after filling mEntries from a top or bottom fetch.
	 */
	public static final int REFRESH_DOWN_SUCCESS = 0x42;
	public static final int REFRESH_UP_SUCCESS = 0x43;

	protected final int upPage = 0;// 上下拉刷新的初始页，默认为0
	protected int curPage = 1; // 当前页
	private RefreshLayout swipeLayout;

	public BasegoogleRefushBaseFragment() {
		super();
	}

	@SuppressWarnings("unchecked")
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case REFRESH_DOWN_SUCCESS:
			initObjects();
			// New items go to the top: each unseen entry is inserted at its own index, which keeps
			// its order. For example, shown [C, D] and new [A, B, C] give [A, B, C, D]. count is
			// re-read on each pass, so items just inserted are compared too.
			if (mEntries != null && mEntries.size() > 0) {
				if (mObjects.size() < 1) {
					mObjects.addAll(mEntries);
				} else {
					int size = mEntries.size();
					for (int i = 0; i < size; i++) {
						int count = mObjects.size();
						// true:没相同对象,false:对象相同,需过滤
						boolean isAdd = true;
						for (int j = 0; j < count && isAdd; j++) {
							isAdd = !isSameObj(mEntries.get(i), mObjects.get(j));
						}
						if (isAdd) {
							mObjects.add(i, mEntries.get(i));
						}
					}
				}
			} else {
				showToast(R.string.app_string_no_update);
			}
			// Redrawing the view is left to the REFRESH_LIST message.
			sendMessage(REFRESH_LIST);
			break;
		case REFRESH_UP_SUCCESS:
			initObjects();
			// Load-more appends unseen entries at the end; an empty page shows the no-more toast.
			if (mEntries != null && mEntries.size() > 0) {
				if (mObjects.size() < 1) {
					mObjects.addAll(mEntries);
				} else {
					int size = mEntries.size();
					for (int i = 0; i < size; i++) {
						int count = mObjects.size();
						// true:没相同对象,false:对象相同,需过滤
						boolean isAdd = true;
						for (int j = 0; j < count && isAdd; j++) {
							isAdd = !isSameObj(mEntries.get(i), mObjects.get(j));
						}
						if (isAdd) {
							mObjects.add(mEntries.get(i));
						}
					}
				}

			} else {
				showToast(R.string.app_string_no_more);
			}
			// No REFRESH_LIST follows here; onRefreshListDown redraws and resets the layout
			// directly.
			onRefreshListDown();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断两个对象是否相同,true:对象相同,需过滤
	 * 
	 */
	abstract protected boolean isSameObj(Object t1, Object t2);

	/*
	 * 刷新ListView
	 */
	public void onRefreshList() {
		super.onRefreshList();
		LogDebugger.println("onRefreshList");
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			// A page of at least PAGENUM (10) items means more may follow; a page of 7 items, for
			// example, marks the end and shows the footer.
			if (mEntries != null && mEntries.size() >= PAGENUM) {
				swipeLayout.setNoMoreLoading(false);
			} else {
				swipeLayout.setNoMoreLoading(true);
				swipeLayout.setFootView();
			}
		}
	}

	/**
	 * 设置空数据时,底部视图是否展示
	 */
	protected void setFootEmptyDataView(boolean visible) {
		// This and the setters below require init to have found swipeLayout; called earlier, they
		// throw.
		swipeLayout.setFootEmptyDataView(visible);
	}

	protected void setFootEmptyDataView(boolean visible, int imgId, String text,
			View.OnClickListener listener) {
		swipeLayout.setFootEmptyDataView(visible, imgId, text, listener);
	}

	/**
	 * 设置加载状态
	 * 
	 */
	protected void setNeedLoading(boolean flag) {
		swipeLayout.setLoading(flag);
	}
	/**
	 * 设置空字符串
	 * 
	 */
	protected void setEmptyStr(String str) {
		swipeLayout.setEmptyStr(str);
	}

	/**
	 * 上下拉刷新时候，调用刷新UI函数
	 */
	public void onRefreshListDown() {
		// Calls BaseListFragment.onRefreshList, not this class's override, then sets the footer
		// state the same way onRefresh does.
		super.onRefreshList();
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoading(false);
			if (mEntries != null && mEntries.size() >= PAGENUM) {
				swipeLayout.setNoMoreLoading(false);
			} else {
				swipeLayout.setNoMoreLoading(true);
				swipeLayout.setFootView();
			}
		}
	}

	/**
	 * 初始化当前页面
	 */
	protected void initPage() {
		// Resets to the first page (upPage + 1 = 1) and re-enables loading.
		curPage = upPage + 1;
		initLayout();
	}

	/**
	 * 获取下一页
	 * 
	 */
	public int getNextPage() {
		// The page advances only when items are already shown; with an empty list it stays put,
		// for example at 1 after initPage.
		if (mObjects != null && mObjects.size() > 0) {
			curPage++;
		}
		return curPage;
	}

	public void initLayout() {
		if (swipeLayout != null) {
			swipeLayout.setLoading(false);
			swipeLayout.setNoMoreLoading(false);
			swipeLayout.setCanLoad(true);
		}
	}

	/**
	 * 设置可否加载更多
	 * 
	 * @param load
	 *            false 不可加载,true 可加载
	 */
	public void setCanLoad(boolean load) {
		if (swipeLayout != null) {
			swipeLayout.setCanLoad(load);
		}
	}

	public RefreshLayout getLayoutLoad() {
		return swipeLayout;
	}

	protected void init() {
		super.init();
		// super.init has already set up the list through the initListView override below; the
		// refresh layout is looked up after that.
		swipeLayout = (RefreshLayout) rootView
				.findViewById(R.id.swipe_container_fragment);
		swipeLayout.setColorSchemeResources(R.color.app_color_blue);
		setListener();
	}

	private void setListener() {
		swipeLayout
				.setOnRefreshListener((new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						swipeOnRefresh();
					}
				}));
		swipeLayout.setOnLoadListener(this);
	}

	/** 下拉刷新回调 */
	protected void swipeOnRefresh() {

	}

	@Override
	protected void initListView() {
		// Always uses the swipe list id, bypassing the base lookup of android.R.id.list; the
		// ListView is found once, together with the adapter.
		mViewId = R.id.app_pull_refresh_swiplist_fragment;
		if (mAdapter == null) {
			mAdapter = new BaseListFragment.MyFragmentAdapter();
			mAdapterView = (ListView) rootView.findViewById(mViewId);
		}
		addListHeaderAndFooter();
		((ListView) mAdapterView).setAdapter(mAdapter);
		mAdapterView.setOnItemClickListener(this);
	}

	protected ListView getListView() {
		return (ListView) mAdapterView;
	}

}
