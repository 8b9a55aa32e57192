/*
 * A WebView that reports gestures to a TapListener. Each touch event goes to a GestureDetector,
 * with this view as its listener, before normal WebView handling. The detector callbacks turn taps
 * and mostly vertical scrolls and flings into listener calls. Every constructor applies the same
 * setup: no caching, wide viewport with overview mode, JavaScript on, and zoom allowed with its
 * on-screen controls hidden. On detach the view destroys itself, and a destroyed WebView must not
 * be used again.
 */
package cn.norvavio.qing.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import cn.norvavio.qing.journal.DeviceCompat;

import java.lang.reflect.Field;

public class TapWebView extends WebView implements GestureDetector.OnGestureListener{
    private GestureDetector gestureDetector;
    /**
     * Null until setOnTapWebViewListener is called; every callback checks it, so gestures are
     * simply dropped until then.
     */
    private TapListener listener = null;

    public TapWebView(Context context) {
        super(context);
        setting(context);
        setZoomControlGone(this);
        initGestureDetector(context);
    }

    /**
     * for xml
     * @param context
     * @param attrs
     */
    public TapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setting(context);
        setZoomControlGone(this);
        initGestureDetector(context);
    }

    /**
     * for xml
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TapWebView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        setting(context);
        setZoomControlGone(this);
        initGestureDetector(context);
    }

    public void setOnTapWebViewListener(TapListener listener){
        this.listener = listener;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Tear-down runs before the superclass detach; destroy comes last among the WebView calls
        // because nothing may be called on the view after it.
        stopLoading();
        clearHistory();
        freeMemory();
        removeAllViews();
        destroy();
        super.onDetachedFromWindow();
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void setting(Context context) {
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings mWebSettings = this.getSettings();
        //设置缓存
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
	    //设置自适应屏幕，两者合用
	    mWebSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
	    mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
	    
	    //设置js可用
	    mWebSettings.setJavaScriptEnabled(true);

	    mWebSettings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
	    mWebSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        if(DeviceCompat.isHoneycombOrLater()){//android 3.0 以上
            mWebSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        }
		clearCache(true);
    }

    /**
     * Puts a new controller, with its zoom controls hidden, into WebView's private
     * mZoomButtonsController field through reflection. If the field is missing or access is
     * refused, the failure is only logged and the default controls stay.
     */
    private void setZoomControlGone(View view){
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                Log.d("TapWebView", "IllegalArgumentException " + e.getMessage());
            } catch (IllegalAccessException e) {
                Log.d("TapWebView", "IllegalAccessException " + e.getMessage());
            }
        } catch (SecurityException e) {
            Log.d("TapWebView", "SecurityException " + e.getMessage());
        } catch (NoSuchFieldException e) {
            Log.d("TapWebView", "NoSuchFieldException " + e.getMessage());
        }
    }
    
    private void initGestureDetector(Context context){
        // This view is the detector's listener, so the gesture methods below receive the parsed
        // gestures.
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches: its result is dropped and the event always goes on to
        // WebView, so the boolean each gesture method returns has no effect.
        gestureDetector.onTouchEvent(event);
        if(event.getAction() == MotionEvent.ACTION_MOVE){
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event0, MotionEvent event1, float axisX, float axisY) {
        // The velocity arguments are not used; these names hold the distance from the down event
        // to the up event. For example, down at y=500 and up at y=200 moves 300 up and reports
        // onFlingUp.
        float velocityX = event1.getX() - event0.getX();
        float velocityY = event1.getY() - event0.getY();
        // A fling counts as horizontal, and is ignored, only if it moved strictly further across
        // than down, so equal distances count as vertical.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
        } else {
            
            if (event0.getY() - event1.getY() > 0) { //上滑动
                if (listener != null) {
                    listener.onFlingUp();
                }
            } else {
                if (listener != null) {
                    listener.onFlingDown();
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        
    }

    @Override
    public boolean onScroll(MotionEvent event0, MotionEvent event1, float axisX,
            float axisY) {
        // axisY is the distance scrolled since the last callback, and it is positive when the
        // finger moves up, so a positive value reports onScrollUp. Steps that are more horizontal
        // than vertical are ignored.
        if (Math.abs(axisX) > Math.abs(axisY)) {
        } else {
            if (axisY > 0) { //上滑动
                if (listener != null) {
                    listener.onScrollUp();
                }
            } else {
                if (listener != null) {
                    listener.onScrollDown();
                }
            }
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Called when the finger lifts from a tap that was neither a scroll nor a long press; the
        // listener gets no position.
        if (listener != null) {
            listener.onSingleTap();
        }
        return false;
    }

}
