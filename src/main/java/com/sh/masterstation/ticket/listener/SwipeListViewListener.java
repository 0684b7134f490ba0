package com.sh.masterstation.ticket.listener;

/**
 * Callbacks for swipe, click, dismiss and choice events on list rows. The interface declares no
 * default bodies, so every implementation must define all fifteen methods.
 */
public interface SwipeListViewListener {

    /**
     * 关闭时回调
     * @param position
     * @param right
     */
    public void onClosed(int position, boolean right);

    /**
     * 打开时回调
     * @param position
     * @param toRight   是否是打开到右边
     */
    public void onOpened(int position, boolean toRight);

    /**
     * 移动
     * @param position
     * @param dx
     */
    public void onMove(int position, float dx);

    public void onStartOpen(int position, int action, boolean right);

    public void onStartClose(int position, boolean right);

    public void onClickFrontView(int position);

    public void onClickBackView(int position);

    /**
     * One call can carry several positions. An implementation must handle an array with any number
     * of elements, including a single one.
     */
    public void onDismiss(int[] reverseSortedPositions);

    /**
     * Returns an int, unlike the other callbacks. The value is handed back to the caller, so an
     * implementation must always return something.
     */
    public int onChangeSwipeMode(int position);

    void onChoiceChanged(int position, boolean selected);

    void onChoiceStarted();

    void onChoiceEnded();

    void onFirstListItem();

    void onLastListItem();

    void onListChanged();
}
