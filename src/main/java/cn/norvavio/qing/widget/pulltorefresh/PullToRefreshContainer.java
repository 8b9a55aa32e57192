/*
 * Keeps a refresh header as the first child and hides it with a negative top margin equal to its
 * measured height. Every touch passes through dispatchTouchEvent, which starts a pull once a
 * downward move passes the touch slop and the child's initFooter returns true; while pulling, the
 * child's own pull is off and the header margin follows the finger. A release with the header
 * fully shown animates it into place and calls the listener; any other release slides it back. The
 * owner must then call finishRefresh, which shows the outcome and posts resetTask. Each state
 * change is mirrored into the header so that its arrow, text and time stay current.
 */
package cn.norvavio.qing.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;

/**
 * Vertical layout that keeps a refresh header above its Pullable child. Pulling the child down
 * while it is at its top drags the header in; releasing once the header is fully shown starts a
 * refresh, which the owner ends with finishRefresh.
 */
public class PullToRefreshContainer extends LinearLayout {

	/**
	 * Header states. animateHeader also takes them as header positions: STATE_IDLE is hidden above
	 * the child, every other state is fully shown.
	 */
	static final int STATE_IDLE = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_REFRESHING = 3;
	static final int STATE_DONE = 4;

	/**
	 * Length of each header slide, in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 250;
	/**
	 * How long the done or failed text stays before resetTask runs, in milliseconds.
	 */
	private static final int DONE_DELAY = 500;

	PullToRefreshHeader headerView;
	/**
	 * The header's natural height, measured once in the constructor; its negative is the hidden
	 * margin.
	 */
	int headerHeight;

	private Pullable child;
	private OnRefreshListener listener;
	/**
	 * Blocks new pulls when false; it is the only field this container saves across recreation.
	 */
	private boolean pullEnabled = true;
	private int state = STATE_IDLE;

	/**
	 * The smallest downward travel, in pixels, that can start a pull.
	 */
	private final int touchSlop;
	/**
	 * The y of the press, moved to the finger again when the header is pushed back up, so the slop
	 * is measured afresh.
	 */
	private float downY;
	/**
	 * The y where the pull began; the header offset is measured from here.
	 */
	private float pullStartY;
	/**
	 * True from the start of a pull until the release or the push back, which is exactly when the
	 * child's pull is off.
	 */
	private boolean pulling;
	/**
	 * Posted by finishRefresh and removed by startRefresh, so a pending reset cannot cut into a
	 * new refresh.
	 */
	private final Runnable resetTask = new HeaderResetTask(this);

	public PullToRefreshContainer(Context context) {
		this(context, null);
	}

	public PullToRefreshContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new PullToRefreshHeader(context);
		// Measuring with unspecified specs yields the header's natural height before any layout
		// pass, which the hidden margin needs.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A negative margin equal to the height puts the header just above the visible area.
		lp.topMargin = -headerHeight;
		addView(headerView, 0, lp);
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));
	}

	public void setPullToRefreshChild(Pullable child) {
		this.child = child;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setPullEnabled(boolean enabled) {
		this.pullEnabled = enabled;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/**
	 * Shows the header as refreshing and calls the listener. Does nothing while a refresh runs.
	 */
	public void startRefresh() {
		if (state == STATE_REFRESHING) {
			return;
		}
		// A reset still pending from an earlier finishRefresh would otherwise run during this
		// refresh.
		removeCallbacks(resetTask);
		// Taken before setState so the slide starts from the old position: from idle it goes from
		// -headerHeight to 0, and from done it stays at 0.
		int from = state;
		setState(STATE_REFRESHING);
		animateHeader(from, STATE_REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * Ends the refresh: the header shows the outcome for a moment, then slides out. A success also
	 * becomes the last refresh time.
	 */
	public void finishRefresh(boolean success) {
		// Calls made while no refresh is running, repeated calls included, are ignored.
		if (state != STATE_REFRESHING) {
			return;
		}
		if (success) {
			// Only a success updates the time, so after a failure the header still shows the last
			// successful refresh.
			headerView.lastRefreshTime = System.currentTimeMillis();
		}
		// Must be set before setState, because the header picks the done or failed text from this
		// flag.
		headerView.success = success;
		setState(STATE_DONE);
		postDelayed(resetTask, DONE_DELAY);
	}

	public void setHeaderBackground(int resId) {
		headerView.setBackgroundResource(resId);
	}

	public void setArrowImage(Drawable drawable) {
		headerView.arrowImage.setImageDrawable(drawable);
	}

	public void setPTRTextColor(int color) {
		headerView.textView.setTextColor(color);
	}

	public void setPTRLastUpdateColor(int color) {
		// Stored as well, because the header redraws the time label on every state change and
		// would otherwise go back to the label's own color.
		headerView.lastUpdateColor = color;
		headerView.lastUpdateText.setTextColor(color);
	}

	void setState(int state) {
		this.state = state;
		// The header shows its arrow, spinner and text according to the state it is given.
		headerView.setState(state);
	}

	void setHeaderMarginTop(int margin) {
		// Setting the changed params again requests a layout, so the new margin takes effect.
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = margin;
		headerView.setLayoutParams(lp);
	}

	/**
	 * Slides the header from the position of one state to that of another.
	 */
	void animateHeader(int fromState, int toState) {
		animateMargin(marginOf(fromState), marginOf(toState));
	}

	private int marginOf(int state) {
		// With headerHeight 120, idle gives -120 and every other state gives 0.
		return state == STATE_IDLE ? -headerHeight : 0;
	}

	private void animateMargin(int from, int to) {
		HeaderMarginAnimation animation = new HeaderMarginAnimation(this, from, to);
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new HeaderAnimationListener(this, to));
		startAnimation(animation);
	}

	/**
	 * Watches every touch before the children get it. Once a downward move starts while the child
	 * is at its top, the child's own moves are blocked and the header follows the finger at half
	 * speed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// During a refresh or while the result is shown, touches go straight to the children, so
		// no new pull can start.
		if (pullEnabled && child != null && state != STATE_REFRESHING && state != STATE_DONE) {
			handlePull(ev);
		}
		// The event always reaches the children; the pull keeps the child still through
		// child.setPullEnabled rather than by consuming events.
		return super.dispatchTouchEvent(ev);
	}

	private void handlePull(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each press resets the start point and ends any earlier pull.
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!pulling) {
					// A move that is too short, or made while initFooter returns false, is left to
					// the child.
					if (ev.getY() - downY > touchSlop && child.initFooter()) {
						pulling = true;
						// Starting from the slop crossing keeps the header from jumping by the
						// slop distance.
						pullStartY = ev.getY();
						child.setPullEnabled(false);
					} else {
						break;
					}
				}
				// With headerHeight 120, a finger 240 px below pullStartY gives 0 (fully shown),
				// and 300 px gives 30.
				int margin = -headerHeight + (int) ((ev.getY() - pullStartY) / 2);
				if (margin < -headerHeight) {
					// pushed back up: the child scrolls again
					margin = -headerHeight;
					pulling = false;
					child.setPullEnabled(true);
					// A later pull in the same gesture must cross the slop again from this point.
					downY = ev.getY();
				}
				setHeaderMarginTop(margin);
				// The header is fully shown once the margin reaches 0, and only then does a
				// release refresh; after a push back the state is idle.
				setState(margin >= 0 ? STATE_RELEASE : (pulling ? STATE_PULL : STATE_IDLE));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					child.setPullEnabled(true);
					// The slide starts where the finger left the header.
					int current = ((LayoutParams) headerView.getLayoutParams()).topMargin;
					if (state == STATE_RELEASE) {
						// Slides to the fully shown position from wherever the release happened.
						animateMargin(current, marginOf(STATE_REFRESHING));
						setState(STATE_REFRESHING);
						if (listener != null) {
							listener.onRefresh();
						}
					} else {
						// Set before the slide, so the header shows idle text while it moves out.
						setState(STATE_IDLE);
						animateMargin(current, marginOf(STATE_IDLE));
					}
				}
				break;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState ss = new SavedState(super.onSaveInstanceState());
		// The refresh state is not saved, so a recreated container starts idle.
		ss.pullEnabled = pullEnabled;
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		pullEnabled = ss.pullEnabled;
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		boolean pullEnabled;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel source) {
			super(source);
			// Stored as 1 or 0 in writeToParcel; fields must be read in the order they were
			// written.
			pullEnabled = source.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(pullEnabled ? 1 : 0);
		}
	}

	/**
	 * Arrow, spinner, state text and last refresh time. The time is kept across recreation.
	 */
	static class PullToRefreshHeader extends LinearLayout {
		final ImageView arrowImage;
		final ProgressBar progress;
		final TextView textView;
		final TextView lastUpdateText;
		/**
		 * Time in milliseconds of the last successful refresh; 0 until the first success or a
		 * restore.
		 */
		long lastRefreshTime;
		boolean success;
		/**
		 * Null means the time label uses the color that RefreshTimeFormatter chooses.
		 */
		Integer lastUpdateColor;

		PullToRefreshHeader(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			LayoutInflater.from(context).inflate(R.layout.widget_pulltorefresh_container_header, this, true);
			setId(R.id.pulltorefresh_header);
			arrowImage = (ImageView) findViewById(R.id.pulltorefresh_arrow_image);
			progress = (ProgressBar) findViewById(R.id.pulltorefresh_progress);
			textView = (TextView) findViewById(R.id.pulltorefresh_text);
			lastUpdateText = (TextView) findViewById(R.id.pulltorefresh_lastupdate_text);
			// Gives the header its idle text and time label before it is first shown.
			setState(STATE_IDLE);
		}

		void setState(int state) {
			// The arrow shows only while pulling, and the 180-degree turn marks the point where
			// letting go refreshes.
			arrowImage.setVisibility(state == STATE_PULL || state == STATE_RELEASE ? VISIBLE : GONE);
			arrowImage.setRotation(state == STATE_RELEASE ? 180 : 0);
			progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			switch (state) {
				case STATE_RELEASE:
					textView.setText(R.string.pull_to_refresh_release);
					break;
				case STATE_REFRESHING:
					textView.setText(R.string.pull_to_refresh_refreshing);
					break;
				case STATE_DONE:
					textView.setText(success ? R.string.pull_to_refresh_done
							: R.string.pull_to_refresh_failed);
					break;
				default:
					textView.setText(R.string.pull_to_refresh_pull);
					break;
			}
			// The label is rebuilt on every state change, so the shown time is refreshed at each
			// step.
			TimeLabel label = RefreshTimeFormatter.buildTimeLabel(getContext(), lastRefreshTime);
			lastUpdateText.setText(label.text);
			lastUpdateText.setTextColor(lastUpdateColor != null ? lastUpdateColor : label.color);
		}

		@Override
		protected Parcelable onSaveInstanceState() {
			SavedState ss = new SavedState(super.onSaveInstanceState());
			ss.lastRefreshTime = lastRefreshTime;
			return ss;
		}

		@Override
		protected void onRestoreInstanceState(Parcelable state) {
			if (!(state instanceof SavedState)) {
				super.onRestoreInstanceState(state);
				return;
			}
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			lastRefreshTime = ss.lastRefreshTime;
			// Redraws the header so that the restored time shows at once.
			setState(STATE_IDLE);
		}

		static class SavedState extends BaseSavedState {
			public static final Parcelable.Creator CREATOR = new HeaderSavedStateCreator();

			long lastRefreshTime;

			SavedState(Parcelable superState) {
				super(superState);
			}

			SavedState(Parcel source) {
				super(source);
				// Reads back the one long that writeToParcel wrote after the parent's state.
				lastRefreshTime = source.readLong();
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				dest.writeLong(lastRefreshTime);
			}
		}
	}
}
