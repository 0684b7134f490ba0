/*
 * Finds its first ListView child after inflation, adds one footer to it and listens to its scroll.
 * The caller sets the flags isLoading, noMoreLoading and canLoad, and these drive both the footer
 * and paging. updateFoot maps the first two flags, plus whether the list holds rows, to what the
 * footer shows. onScroll calls OnLoadListener.onLoad when the footer comes into view. The caller
 * must call setLoading(false) once a page is in, and setNoMoreLoading(true) after the last one.
 */
package com.sh.masterstation.ticket.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;

/**
 * SwipeRefreshLayout around one ListView: pull down refreshes, scrolling to the end loads the next
 * page. The list's footer (layout listview_footer) shows "loading", "no more" or the empty text.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Null until onFinishInflate finds a ListView child; hasRows treats null as no rows.
     */
    private ListView mListView;
    private final View mFooterView, mMorePanel, mLoadingBar, mLoadingTxt, mNoMoreTxt, mEmptyPanel;
    private final ImageView mEmptyImg;
    private final TextView mEmptyTxt;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading = false, noMoreLoading = false, canLoad = true;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        mMorePanel = mFooterView.findViewById(R.id.foot_relative_more);
        mLoadingBar = mFooterView.findViewById(R.id.pull_to_refresh_load_progress);
        mLoadingTxt = mFooterView.findViewById(R.id.pull_to_refresh_loadmore_text);
        mNoMoreTxt = mFooterView.findViewById(R.id.foot_txt_more);
        mEmptyPanel = mFooterView.findViewById(R.id.app_plate_footview);
        mEmptyImg = (ImageView) mFooterView.findViewById(R.id.footview_img_empty);
        mEmptyTxt = (TextView) mFooterView.findViewById(R.id.footview_txt_empty);
        // Runs before the list is known, so the footer starts with every part hidden.
        updateFoot();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first ListView child is taken; the footer is added as not selectable.
        for (int i = 0; i < getChildCount() && mListView == null; i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                mListView.addFooterView(mFooterView, null, false);
                mListView.setOnScrollListener(this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        updateFoot();
    }

    public void setNoMoreLoading(boolean noMore) {
        noMoreLoading = noMore;
        updateFoot();
    }

    /**
     * Gates only onScroll; the footer is not changed.
     */
    public void setCanLoad(boolean load) {
        canLoad = load;
    }

    /** Shows the footer for the current state: "no more" under rows, the empty text with none. */
    public void setFootView() {
        updateFoot();
    }

    public void setFootEmptyDataView(boolean visible) {
        // Sets visibility directly; the next updateFoot call overrides it.
        mEmptyPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFootEmptyDataView(boolean visible, int imgId, String text, View.OnClickListener listener) {
        mEmptyImg.setImageResource(imgId);
        mEmptyTxt.setText(text);
        mEmptyPanel.setOnClickListener(listener);
        setFootEmptyDataView(visible);
    }

    public void setEmptyStr(String str) {
        mEmptyTxt.setText(str);
    }

    private boolean hasRows() {
        // Counts adapter rows only: with no header and the one footer, a getCount() of 1 means no
        // rows.
        return mListView != null && mListView.getCount()
                > mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
    }

    /**
     * While loading, the progress bar and text show. Otherwise, with no more pages, rows get the
     * "no more" text and an empty list gets the empty panel. In every other case the footer is
     * blank.
     */
    private void updateFoot() {
        boolean rows = hasRows();
        mLoadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mLoadingTxt.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mNoMoreTxt.setVisibility(!isLoading && noMoreLoading && rows ? View.VISIBLE : View.GONE);
        mMorePanel.setVisibility(isLoading || (noMoreLoading && rows) ? View.VISIBLE : View.GONE);
        mEmptyPanel.setVisibility(!isLoading && noMoreLoading && !rows ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last item: once it shows, the next page is asked for.
        if (canLoad && !isLoading && !noMoreLoading && !isRefreshing() && mOnLoadListener != null
                && hasRows() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Marking loading before the call stops later scroll events from asking again.
            // Example: 20 rows plus the footer give totalItemCount 21, so first 15 with 6 visible
            // reaches 21 and triggers.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }
}
