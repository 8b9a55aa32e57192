/*
 * Screen with two swipeable tabs, the download list first and the upload list second, whose tab
 * strip lives in the action bar's custom view. onCreate may stop right after the base setup when
 * ActivityStackRootHelper reports a finish; otherwise it sets the layout, turns on up navigation
 * and builds the pager. The launching intent's extras go to both tab fragments, and their
 * NOTIFY_GOTO_TRANSMISSION_PAGE integer picks the opening tab, which is how TransmissionNotifier's
 * notices land on the right list. Up finishes and may open the main or login screen, while Back
 * only finishes.
 */
package cn.norvavio.qing.ui.transmission;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.ActivityStackRootHelper;
import cn.norvavio.qing.app.IntentFlags;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.ui.login.LoginActivity;
import cn.norvavio.qing.ui.main.MainActivity;
import cn.norvavio.qing.ui.reusable.TabPagerAdapter;
import cn.norvavio.qing.ui.transmission.download.DownloadManagerFragment;
import cn.norvavio.qing.ui.transmission.upload.UploadFragment;
import cn.norvavio.qing.widget.TabControl;
import com.umeng.analytics.MobclickAgent;

public class TransmissionActivity extends cn.norvavio.qing.app.BaseActivity  {
    private TabViewFactory tabViewFactory;
    private TabPagerAdapter tabPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true result means this instance is finishing, so it builds no layout or tabs.
        if (ActivityStackRootHelper.finishIfRequested(this)) {
            return;
        }

        setContentView(R.layout.transmission_layout);

        enableUpNavigation();
        // This must follow setContentView, because the pager is looked up by id in that layout.
        setupTabs();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    private void enableUpNavigation() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupTabs() {
        setupTabPager();
    }

    @Override
    protected boolean isHomeHandled() {
        // Returning true tells the base class that the home press was handled here.
        exitToHome();
        return true;
    }
    @Override
    protected boolean shouldInterceptBack() {
        // Back finishes without the screen redirect that Up performs in exitToHome.
        finish();
        return true;
    }
    private void exitToHome() {
        finish();

        // The follow-up screen opens only when the intent is not flagged as coming from within the
        // app; TransmissionNotifier's intents set that flag to false, so Up from a notification
        // lands somewhere instead of closing the app.
        if (!IntentFlags.isFromWithinApp(getIntent())) {
            // A live session goes to MainActivity, otherwise LoginActivity. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance of the target at the top of its task instead
            // of stacking a new one.
            if (QingApp.hasSession()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    private void setupTabPager() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The inflated collaborator_header root is cast to TabControl just below, so that layout's
        // root must be a TabControl.
        getSupportActionBar().setCustomView(R.layout.collaborator_header);

        TabControl tabControl = (TabControl) getSupportActionBar().getCustomView();
        tabViewFactory = new TabViewFactory(tabControl);

        //Set up tabs
        final ViewPager pager = (ViewPager) findViewById(R.id.content_pager);
        tabPager = new TabPagerAdapter(this, pager);
        // The adapter drives the tab strip, and tabViewFactory supplies each tab's view in addTab.
        tabPager.bindTabControl(tabControl);

        Intent intent = getIntent();
        // A missing intent or missing extras become empty objects, so both fragments get a
        // non-null Bundle and the page lookup below falls back to 0.
        if (intent == null) {
            intent = new Intent();
        }

        Bundle args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }

        tabPager.addTab(tabViewFactory, getString(R.string.download_list), DownloadManagerFragment.class, args);
        tabPager.addTab(tabViewFactory, getString(R.string.upload_list), UploadFragment.class, args);
        tabPager.updateOffscreenPageLimit();

        // 0 selects downloads and 1 selects uploads, following the order of the addTab calls. For
        // example, showUploadStatus stores 1, so tapping that notice opens the upload list.
        int currentPagePosition = args.getInt("NOTIFY_GOTO_TRANSMISSION_PAGE", 0);
        tabPager.setCurrentPosition(currentPagePosition);
    }
}
