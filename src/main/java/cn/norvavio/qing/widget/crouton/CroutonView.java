/*
 * A TextView that shows queued messages one at a time: it slides each one in from above, holds it
 * for its duration, then slides it out. show appends a record unless it equals the last one
 * queued, and starts display only when the queue was empty. The record on screen stays at the head
 * of records until it has left. onAnimationEnd drives the cycle through animState. After the in
 * animation it posts a delayed dismiss to CroutonHandler; after the out animation it drops the
 * head and shows the next record. The queue is saved and restored with the view's instance state.
 */
package cn.norvavio.qing.widget.crouton;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import cn.norvavio.qing.R;

public class CroutonView extends TextView {
	
	private LinkedList<CroutonRecord> records;	
	private CroutonRecord currentRecord;
	
	private CroutonHandler handler;
	
	private QuintOutInterpolator interpolator;
	
	private TranslateAnimation inAnimation;
	private TranslateAnimation outAnimation;
	
	private boolean showing = false;
	
	/**
	 * 0 idle, 1 sliding in, 2 sliding out, 3 shown and waiting for the dismiss message.
	 */
	private int animState = 0;
	
	public CroutonView(Context context) {
		super(context);
		initAnimations();
	}
	
	public CroutonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}
	
	public CroutonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations();
	}
	
	private void initAnimations() {
		handler = new CroutonHandler(this);
		records = new LinkedList<CroutonRecord>();
		
		interpolator = new QuintOutInterpolator();
		
		// A Y value of -1.0 relative to self starts the view one full height above its place and
		// ends at its laid-out position; outAnimation runs the reverse. Both take 300 ms with the
		// quintic ease-out.
		inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, -1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
		inAnimation.setDuration(300);
		inAnimation.setInterpolator(interpolator);
		inAnimation.setFillAfter(false);
		
		outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, -1.0F);
		outAnimation.setDuration(300L);
		outAnimation.setInterpolator(interpolator);
		outAnimation.setFillAfter(false);
	}
	
	public void show(int resId, int duration, int style) {
		show(getResources().getText(resId), duration, style);
	}
	
	public void show(CharSequence text, int duration, int style) {
		CroutonRecord record = new CroutonRecord(style, duration, text);
		// Duplicates are checked only against the last queued record. Showing "A", "A" queues one
		// record, but "A", "B", "A" queues three.
		if (records.isEmpty() || !record.equals(records.getLast())) {
			records.add(record);
			
			// A size of 1 means the queue was empty, so nothing is on screen. In any other case
			// the current record's out animation end calls showNext.
			if (records.size() == 1) {
				showNext();
			}
		}
	}
	
	private void showNext() {
		// peek, not poll: the record stays at the head while displayed, which is what the
		// size()==1 check in show relies on.
		CroutonRecord record = records.peek();
		if (record != null) {
			display(record);
		}
	}
	
	private void display(CroutonRecord record) {
		currentRecord = record;
		showing = true;
		
		setVisibility(View.VISIBLE);
		setText(record.text);
		setBackgroundStyle(record.style);
		
		
		animateIn();
	}
	
	private void animateIn() {
		clearAnimation();
		startAnimation(inAnimation);
		animState = 1;
	}

	final void animateOut() {
		clearAnimation();
		startAnimation(outAnimation);
		
		animState = 2;
	}
	
	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		if (1 == animState) {
			Message msg = handler.obtainMessage(CroutonHandler.DISMISS_CROUTON);
			// The delay counts from the end of the in animation, so a record is visible for its
			// duration plus two 300 ms slides.
			handler.sendMessageDelayed(msg, currentRecord.duration);
			animState = 3;
		} else if (2 == animState) {
			showing = false;
			setVisibility(View.GONE);
			// The displayed record leaves the queue only after it has slid out.
			records.poll();
			animState = 0;
			showNext();
		}
	}
	
	private void setBackgroundStyle(int style) {
		switch (style) {
			case 0:
				setBackgroundResource(R.drawable.confirm_background);
				break;
			case 1:
				setBackgroundResource(R.drawable.warn_background);
				break;
			case 2:
				setBackgroundResource(R.drawable.info_background);
				break;
			default:
				// An unknown style leaves the background unchanged; the assert fires only when
				// assertions are enabled.
				assert false;
				break;
		}
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable super_state = super.onSaveInstanceState();
		
		Bundle state = new Bundle();
		if (super_state != null) {
			state.putParcelable("super", super_state);
		}
		
		state.putSerializable("records", records);
		
		return state;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof Bundle)) {
			super.onRestoreInstanceState(state);
			return;
		}
		
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		
		@SuppressWarnings("unchecked")
		List<CroutonRecord> list = (List<CroutonRecord>) bundle.getSerializable("records");
		if (list != null) {
			// Restored records are appended after any already queued.
			records.addAll(list);
		}
		
		// The showing check avoids restarting display while a record is already on screen.
		if (!showing && !records.isEmpty()) {
			showNext();
		}
	}
}
