/*
 * Turns pages on its own at a fixed interval by reposting one task on the main-thread handler, and
 * pauses that task while a finger is down. It uses reflection to replace ViewPager's private
 * scroller with one whose duration it sets before each move. The auto duration is set before a
 * timed step, and the swipe duration on every touch event. At either end, cycle mode jumps to the
 * opposite end without animation; any other mode leaves the page where it is.
 */
package com.skplanet.sdk.o2o.service.view.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.skplanet.sdk.o2o.core.support.LogUtil;

import java.lang.reflect.Field;

/**
 * 일정 간격(interval)마다 페이지를 넘기는 ViewPager.
 * direction 은 RollingDirection 의 ordinal (RIGHT=0: 이전 페이지, LEFT=1: 다음 페이지)이고,
 * 자동/손으로 넘길 때의 스크롤 시간(ms)을 따로 가진다.
 */
public class RollingViewPager extends ViewPager {

	/** 마지막 페이지에서 처음 페이지로 (처음에서 마지막으로) 넘어간다. */
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	/**
	 * Any other direction value, such as 0, steps back to the previous page.
	 */
	private static final int DIRECTION_LEFT = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DurationScroller scroller;
	private long interval;
	private int direction = DIRECTION_LEFT;
	private boolean stopScrollWhenTouch;
	private int slideBorderMode;
	private int autoScrollDuration;
	private int swipeScrollDuration;
	private boolean autoScroll = false;
	private boolean stoppedByTouch = false;

	/**
	 * The task reposts itself after each step, so one startAutoScroll keeps the loop going until
	 * stopAutoScroll removes it.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public RollingViewPager(Context context) {
		super(context);
		scroller = new DurationScroller(context);
		try {
			// If the field cannot be replaced, the error is only logged and the pager keeps
			// ViewPager's own scroll timing.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			LogUtil.e("스크롤 시간을 설정할 수 없습니다. " + e);
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing the task first stops a repeated start from queuing a second, parallel loop.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With no adapter or a single page there is nothing to rotate, but the task still reposts
		// itself.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int count = adapter.getCount();
		int next = getCurrentItem() + (direction == DIRECTION_LEFT ? 1 : -1);
		// Example: with three pages, on page 2 and moving forward, next is 3. Cycle mode jumps to
		// 0; otherwise the step is skipped.
		if (next < 0 || next >= count) {
			if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
				setCurrentItem(next < 0 ? count - 1 : 0, false);
			}
			return;
		}
		scroller.duration = autoScrollDuration;
		setCurrentItem(next, true);
	}

	/**
	 * 터치하는 동안 자동 스크롤을 멈춘다.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && autoScroll) {
				// The flag records that a touch, not a caller, stopped scrolling, so lifting the
				// finger restarts the loop only in that case.
				stoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		scroller.duration = swipeScrollDuration;
		return super.dispatchTouchEvent(ev);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	public void setAutoScrollDurationFactor(int autoScrollDuration) {
		this.autoScrollDuration = autoScrollDuration;
	}

	public void setSwipeScrollDurationFactor(int swipeScrollDuration) {
		this.swipeScrollDuration = swipeScrollDuration;
	}

	/**
	 * 정해진 시간(ms) 동안 스크롤하는 Scroller
	 */
	static class DurationScroller extends Scroller {

		int duration;

		DurationScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
			super.startScroll(startX, startY, dx, dy, duration);
		}
	}
}
