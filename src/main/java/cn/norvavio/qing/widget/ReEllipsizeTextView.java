/*
 * A TextView that shortens its own text after layout. The platform ellipsize is cleared, and the
 * ellipsize and maxLines attributes are kept in this class. onMeasure lets TextView lay out the
 * full text, then applyEllipsis replaces it with a cut copy ending in "..." when it runs past
 * maxLines. rawText keeps the caller's full text, and suppressNextSetText tells setText that the
 * next text is the internal cut copy.
 */
package cn.norvavio.qing.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReEllipsizeTextView extends TextView {

	private static final int ELLIPSIS_LENGTH = "...".length();
	  
	private static final int[] STYLEABLE_ATTRS = new int[]{
						android.R.attr.ellipsize,
						android.R.attr.maxLines
	};
	
	private boolean suppressNextSetText = false;
	/**
	 * setMaxLines only stores this value and never calls super, so TextView lays out every line
	 * and applyEllipsis can count them.
	 */
	private int maxLines = -1;
	private TextUtils.TruncateAt ellipsizeMode = null;
	private CharSequence rawText;
	private boolean truncated;
	private int lastWidthMeasureSpec;
	
	public ReEllipsizeTextView(Context context){
		super(context);
	}
	
	public ReEllipsizeTextView(Context context, AttributeSet attrs){
		super(context, attrs);
		// Clears the ellipsize TextView read from the attributes, so only this class shortens the
		// text.
		super.setEllipsize(null);
		
		TypedArray ampleTypedArray = context.obtainStyledAttributes(attrs, STYLEABLE_ATTRS);
		// Index 0 is the ellipsize attribute's int value, or -1 when absent; index 1 is maxLines,
		// unlimited when absent.
		setEllipsizeInternal(ampleTypedArray.getInt(0, -1));
		setMaxLines(ampleTypedArray.getInt(1, Integer.MAX_VALUE));
		ampleTypedArray.recycle();
	}

	@Override
	public void setMaxLines(int maxLines){
		this.maxLines = maxLines;
		requestLayout();
		invalidate();
	}

    @Override
    public int getMaxLines() {
        return maxLines;
    }
	
	boolean isTextSuppressed() {
		return suppressNextSetText;
	}
	
	public CharSequence getRawText(){
		return rawText;
	}

	/**
	 * When the flag is set, the text is the internal cut copy: rawText keeps the full text and the
	 * flag is reset. truncated is cleared for every text, and truncateAtEnd sets it again after
	 * its own setText.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		if(!suppressNextSetText){
			rawText = text;
		}
		else{
			suppressNextSetText = false;
		}
		
		this.truncated = false;
		super.setText(text, type);
	}

	/**
	 * Picks the cut point within start..end; this version returns start, and subclasses can
	 * override it.
	 */
	protected int computeEllipsisOffset(CharSequence text, int start, int end){
		return start;
	}
	
	private void truncateAtStart() {
		//TODO
	}

	private void truncateAtMiddle() {
		//TODO
	}

	private void truncateAtEnd(Layout layout){
		CharSequence text = getText();
		
		int start = layout.getLineStart(maxLines-1);
		int end = layout.getLineEnd(maxLines-1);
		int lineWidth = end - start;
		if(lineWidth < ELLIPSIS_LENGTH){
			end = computeEllipsisOffset(text, end, end);
		}
		else{
			end = computeEllipsisOffset(text, end - ELLIPSIS_LENGTH, end);
		}
		
		// Set just before setText so the cut copy does not overwrite rawText.
		suppressNextSetText = true;
		setText(TextUtils.concat(text.subSequence(0, end), "..."));
		truncated = true;
	}

	private void applyEllipsis(){
		CharSequence text = getText();
		if(TextUtils.isEmpty(text)){
			return;
		}

		// maxLines of 0 or less, or no mode, turns shortening off.
		if(maxLines <= 0 || ellipsizeMode == null){
			return;
		}

		Layout layout = getLayout();
		// With no layout or zero width the lines can't be counted, so the text is left as it is.
		if(layout == null || layout.getWidth() <= 0){
			return;
		}

		if(layout.getLineCount() <= maxLines){
			return;
		}
		
		switch (ellipsizeMode) {
		case START:
			truncateAtStart();
			break;
		case MIDDLE:
			truncateAtMiddle();
			break;
		case END:
			truncateAtEnd(layout);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A shortened text is put back in full when the width changes, so it is cut again for the new width.
		if(truncated && widthMeasureSpec != lastWidthMeasureSpec){
			setText(rawText);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		applyEllipsis();
		// Stored after measuring so the next pass can tell whether the width changed.
		lastWidthMeasureSpec = widthMeasureSpec;
	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt ellipsizeMode) {
		this.ellipsizeMode = ellipsizeMode;
	}
	
	/**
	 * Maps the attribute values 1, 2 and 3 to START, MIDDLE and END; -1 (absent) and any other
	 * value leave the mode unset.
	 */
	private void setEllipsizeInternal(int where){
		switch(where){
			case 1 :
	            setEllipsize(TextUtils.TruncateAt.START);
	            break;
	        case 2 :
	            setEllipsize(TextUtils.TruncateAt.MIDDLE);
	            break;
	        case 3 :
	            setEllipsize(TextUtils.TruncateAt.END);
	            break;
			case -1 :
				break;
		}
	}

}
