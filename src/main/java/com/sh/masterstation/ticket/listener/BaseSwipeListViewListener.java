/*
 * Gives every SwipeListViewListener callback an empty body, so a subclass overrides only the ones
 * it needs. The one callback with a result, onChangeSwipeMode, answers SWIPE_MODE_DEFAULT for any
 * position.
 */
package com.sh.masterstation.ticket.listener;

/**
 * SwipeListViewListener with empty bodies; subclasses override the callbacks they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	/** onChangeSwipeMode's answer for "keep the list's own swipe mode". */
	public static final int SWIPE_MODE_DEFAULT = -1;

	@Override
	public void onClosed(int position, boolean right) {
	}

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onMove(int position, float dx) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public int onChangeSwipeMode(int position) {
		// Returning -1 for each position leaves the list's own swipe mode in force; override to
		// answer per position.
		return SWIPE_MODE_DEFAULT;
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onListChanged() {
	}
}
