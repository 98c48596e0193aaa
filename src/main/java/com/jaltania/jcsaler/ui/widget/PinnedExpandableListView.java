/*
 * Expandable list that draws a header view over its top edge showing the group of the first
 * visible row. The header is not a child of the list: it is measured and laid out by hand, drawn
 * after the rows in dispatchDraw, and given the touches that land on it. On every scroll and
 * layout, configureHeaderView asks the adapter for the header state of the top row, fills the
 * header and places it, sliding it up and fading it while the next group arrives. A tap on the
 * header collapses or reopens that group, and the adapter records which groups were collapsed from
 * the header.
 */
package com.jaltania.jcsaler.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 带悬停组头的ExpandableListView：滚动时列表顶端始终画出当前组的组头（由调用者通过
 * setPinnedHeaderView 设置），下一组到来时组头被推上去；点击悬停的组头可收起/展开该组。
 */
public class PinnedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * 由列表的Adapter实现
	 */
	public interface PinnedExpandableListViewAdapter {

		/**
		 * 悬停组头的状态：0 不显示，1 显示在顶端，2 正被下一组推上去
		 * 
		 * @param childPosition
		 *            -1 表示组本身那一行
		 */
		int getPinnedHeaderState(int groupPosition, int childPosition);

		/**
		 * 把悬停组头的内容设成该组的内容
		 */
		void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha);

		/**
		 * 记录组的点击状态：1 已由悬停组头收起，0 展开
		 */
		void setGroupClickStatus(int groupPosition, int status);

		/**
		 * Returns what setGroupClickStatus last stored for the group; the list reads 1 as
		 * collapsed from the header.
		 */
		int getGroupClickStatus(int groupPosition);
	}

	/**
	 * These values must match what the adapter returns from getPinnedHeaderState.
	 */
	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	/**
	 * Full opacity, passed to configurePinnedHeader whenever the header is not being pushed.
	 */
	private static final int MAX_ALPHA = 255;

	private PinnedExpandableListViewAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set by configureHeaderView; drawing, touch handling and header taps all check it.
	 */
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	/**
	 * True from an ACTION_DOWN inside the header until the gesture ends, so the rest of that
	 * gesture is kept from the list even if the finger leaves the header.
	 */
	private boolean mHeaderTouched;

	public PinnedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling to move the header; a listener set later through
		// setOnScrollListener replaces this one.
		setOnScrollListener(this);
	}

	/**
	 * 设置悬停在顶端的组头View
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// The header's click is wired to onHeaderClick, and dispatchTouchEvent calls
			// performClick on it.
			mHeaderView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onHeaderClick();
				}
			});
		}
		// A new layout pass measures and places the new header.
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without the pinned interface leaves mAdapter null, and then the header is
		// never shown.
		mAdapter = adapter instanceof PinnedExpandableListViewAdapter
				? (PinnedExpandableListViewAdapter) adapter : null;
	}

	/**
	 * A tap on the pinned header collapses the group it shows, or opens it again when it was
	 * collapsed from the header, and brings the group's own row to the top.
	 */
	private void onHeaderClick() {
		if (mAdapter == null || !mHeaderViewVisible) {
			return;
		}
		// The header always stands for the group of the first visible row, so that row decides
		// which group a tap acts on.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			return;
		}
		int groupPosition = getPackedPositionGroup(packed);
		// Only a group that was collapsed from the header and is still collapsed is opened again;
		// any other tap collapses the group and marks it 1.
		if (mAdapter.getGroupClickStatus(groupPosition) == 1 && !isGroupExpanded(groupPosition)) {
			expandGroup(groupPosition);
			mAdapter.setGroupClickStatus(groupPosition, 0);
		} else {
			collapseGroup(groupPosition);
			mAdapter.setGroupClickStatus(groupPosition, 1);
		}
		// Scrolls so that the group's own row is at the top.
		setSelectedGroup(groupPosition);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureHeader();
		}
	}

	private void measureHeader() {
		// The header is exactly as wide as the list and as tall as it wants to be.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewWidth = mHeaderView.getMeasuredWidth();
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Placed at the top first; configureHeaderView then moves it if the state asks for
			// that.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Asks the adapter for the header state of the row at the top and places and fills the header
	 * to match.
	 */
	private void configureHeaderView(int firstVisiblePosition) {
		// Without a header or an adapter that supports pinning, there is nothing to show.
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null) {
			mHeaderViewVisible = false;
			return;
		}
		long packed = getExpandableListPosition(firstVisiblePosition);
		int groupPosition = getPackedPositionGroup(packed);
		// An empty top position, or a group index outside the adapter's groups, hides the header.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL || groupPosition < 0
				|| groupPosition >= getExpandableListAdapter().getGroupCount()) {
			mHeaderViewVisible = false;
			return;
		}
		// -1 when the top row is the group's own row.
		int childPosition = getPackedPositionChild(packed);
		int state = mAdapter.getPinnedHeaderState(groupPosition, childPosition);
		switch (state) {
		case PINNED_HEADER_GONE:
			// A group collapsed from the header keeps it, so the next tap can open the group again
			// (its own row may be clickable and never reach the list).
			if (mAdapter.getGroupClickStatus(groupPosition) != 1) {
				mHeaderViewVisible = false;
				break;
			}
		// Fully opaque and pinned at y 0.
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			// The last row of a group pushes the header up as the next group's row arrives.
			View firstView = getChildAt(0);
			// The bottom of the top row is where the next group's row begins. With no child,
			// bottom equals the header height, which takes the no-push branch.
			int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
			int headerHeight = mHeaderViewHeight;
			int y;
			int alpha;
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				// Example: header height 60 and bottom 45 give y = -15 and alpha = 255 * 45 / 60 =
				// 191, so the header is a quarter hidden and about a quarter faded; the integer
				// division drops the fraction.
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			mAdapter.configurePinnedHeader(mHeaderView, groupPosition, childPosition, alpha);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		}
	}

	/**
	 * The header is not a child of the list, so it is measured and laid out here after its
	 * content changes.
	 */
	private void layoutHeader(int y) {
		// Re-measured only once the list has a width; before that the last measured sizes are
		// kept.
		if (getMeasuredWidth() > 0) {
			measureHeader();
		}
		mHeaderView.layout(0, y, mHeaderViewWidth, y + mHeaderViewHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the rows, so it covers them.
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderViewVisible) {
			canvas.save();
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			// Clipped to the header's own size, so nothing it draws spills onto the rows below its
			// bottom edge.
			canvas.clipRect(0, 0, mHeaderView.getWidth(), mHeaderView.getHeight());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Touches on the pinned header go to the header, not to the row drawn beneath it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView != null && mHeaderViewVisible) {
			// Hit test in the list's coordinates, against where the header was last laid out.
			boolean inHeader = ev.getX() >= mHeaderView.getLeft() && ev.getX() <= mHeaderView.getRight()
					&& ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mHeaderTouched = inHeader;
				if (inHeader) {
					// Consuming the down keeps the row beneath the header from being pressed.
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mHeaderTouched) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					// The click fires only when the finger lifts inside the header; lifting
					// outside ends the gesture without a click.
					if (inHeader) {
						mHeaderView.performClick();
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mHeaderTouched) {
					mHeaderTouched = false;
					// A cancelled gesture only resets the flag.
					return true;
				}
				break;
			}
		}
		// Touches outside the header, or with no header shown, go to the list as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs with the top position on each scroll, then invalidate redraws so that the header
		// follows.
		configureHeaderView(firstVisibleItem);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
