/*
 * Shows a file preview in a web view after fetching a session id. When the activity is created it
 * reads key_preview_url from the arguments; an empty url goes straight to the host's
 * onPreviewUrlMissing. Otherwise cookies are cleared, the progress bar appears, and a
 * ListDevicesTask is submitted under task_get_wpssid. The task outcome is handled in
 * onTaskFailure, which either loads the url with the sid added or calls onSidRequestFailed. The
 * host activity must implement PreviewListener, or onAttach throws.
 */
package cn.norvavio.qing.ui.details;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.http.request.ApiResult;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.ui.reusable.ListDevicesTask;
import cn.norvavio.qing.widget.TapWebView;

/**
 * Implements TaskListener so the task manager reports the sid request back to this fragment.
 */
public class PreviewWebFragment extends BaseFragment implements TaskListener {

    private String previewUrl;
    ProgressBar progressBar;
    TapWebView webView;
    private InteractTaskManager taskManager;
    PreviewListener listener;

    private void loadPreview() {
        requestWpsSid();
    }

    /**
     * Appends wps_sid and isandroidapp=true to the base url's existing query, with the builder
     * encoding the values. For example, a base query of a=1 with sid s becomes
     * a=1&wps_sid=s&isandroidapp=true.
     */
    private String buildPreviewUrl(String baseUrl, String wpsSid) {
        Uri uri = Uri.parse(baseUrl);

        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("wps_sid", wpsSid);
        builder.appendQueryParameter("isandroidapp", "true");
        return builder.build().toString();
    }

    private void requestWpsSid() {
        // The progress bar stays visible until handleSidResult hides it.
        progressBar.setVisibility(View.VISIBLE);
        ListDevicesTask request = new ListDevicesTask();
        taskManager.submit(getActivity(), "task_get_wpssid", request, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws rather than keeping a null listener, because onActivityCreated and handleSidResult call it
        // without a null check.
        if (activity instanceof PreviewListener) {
            listener = (PreviewListener) activity;
        } else {
            throw new ClassCastException(activity.getClass().getName()
                    + " should implements PreviewFragment.OnFragmentListener!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task manager is created here, and it must exist before loadPreview submits the task
        // a few lines below.
        taskManager = InteractTaskManager.getInstance(this, this);
        previewUrl = getArguments().getString("key_preview_url");
        if (TextUtils.isEmpty(previewUrl)) {
            listener.onPreviewUrlMissing();
        } else {
            // removeAllCookie empties the shared web cookie store, and sync flushes that change
            // before the preview request starts.
            clearCookies();
            loadPreview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_web_fragment,
                container, false);
        initViews(view);
        return view;
    }

    private void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.web_loading);
        webView = (TapWebView) view.findViewById(R.id.preview_web);
        webView.requestFocus();

        // One PreviewWebViewClient object serves as both the tap listener and the web view client.
        PreviewWebViewClient listener = new PreviewWebViewClient(this);
        webView.setOnTapWebViewListener(listener);
        webView.setWebViewClient(listener);
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void loadUrl(String newUrl) {
        // Skips loading if onCreateView has not yet set up the web view.
        if (webView != null) {
            webView.loadUrl(newUrl);
        }
    }
    
    @Override
    public void onTaskSuccess(String taskId, BackgroundTask task, Object result) {

    }

    @Override
    public void onTaskFailure(String taskId, BackgroundTask task,
            Throwable exception, Object result) {
        // Only the sid task is handled; results for other task ids are ignored.
        if ("task_get_wpssid".equals(taskId)) {
            handleSidResult(taskId, task, exception, (ApiResult)result);
        }
    }

    private void handleSidResult(String taskId, BackgroundTask task,
            Throwable exception, ApiResult result) {
        progressBar.setVisibility(View.GONE);
        // An exception, a null result or a non-ok result sends the user back through
        // onSidRequestFailed. result.data is read as a String sid.
        if (exception == null && result != null && result.isOk()) {
            // The sid is appended to the previewUrl read in onActivityCreated.
            String wpsSid = (String) result.data;
            String realUrl = buildPreviewUrl(previewUrl, wpsSid);
            loadUrl(realUrl);
        } else {
           listener.onSidRequestFailed();
        }

    }

}
