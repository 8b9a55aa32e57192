/*
 * Base activity that keeps the set of attached BaseFragments, asks them about back and home
 * presses, listens on the event bus and lays a crouton frame over its content. BaseFragment adds
 * and removes itself through addChild and removeChild. The listener gets TransferState from
 * onCreate to onDestroy and CloudFileRef only between onResume and onPause. Each setContentView or
 * addContentView call puts the overlay frame back, and croutonManager draws into it.
 */
package cn.norvavio.qing.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norvavio.qing.R;
import cn.norvavio.qing.auth.AuthKeyPair;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.eventbus.EventBus;
import cn.norvavio.qing.eventbus.Subscriber;
import cn.norvavio.qing.c.model.CloudFileRef;
import cn.norvavio.qing.c.model.TransferState;
import cn.norvavio.qing.ui.logout.LogoutDialog;
import cn.norvavio.qing.widget.crouton.Crouton;

import java.util.HashSet;
import java.util.Set;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Raw set of BaseFragment that stays null until a fragment attaches; the dispatch loops treat
     * null as no children.
     */
    private HashSet children;
    /**
     * The same instance is passed to register and unregister so the bus can match it.
     */
    private Subscriber eventListener;

    private FrameLayout contentFrame;
    /**
     * Null until the first content view is set, so showCrouton before that does nothing.
     */
    private Crouton croutonManager;

    /**
     * @return the children list, created lazily.
     */
    private Set getChildren() {
        if (children == null) {
            children = new HashSet();
        }
        return children;
    }

    void addChild(BaseFragment fragment) {
        getChildren().add(fragment);
    }

    void removeChild(BaseFragment fragment) {
        getChildren().remove(fragment);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The activity's own hook is asked first, and the visible children only if it
            // declines; true consumes the key so super never sees it.
            if (shouldInterceptBack() || childrenHandleBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * @return true if back button is processed.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    private boolean childrenHandleBack() {
        boolean handled = false;
        if (children != null) {
            // The OR does not short-circuit, so every child for which getUserVisibleHint() is true
            // is asked even after one has handled it.
            for (Object c : children) {
                BaseFragment child = (BaseFragment) c;
                if (child != null && child.getUserVisibleHint()) {
                    handled = handled | child.handleBack();
                }
            }
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // Order: activity hook, then visible children, then isHomeHandled; the first true
            // stops the chain and consumes the item.
            if (shouldInterceptHome() || childrenHandleUp() || isHomeHandled()) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return true if this activity has handled the up button.
     */
    protected boolean shouldInterceptHome() {
        return false;
    }

    protected boolean isHomeHandled() {
        return false;
    }

    private boolean childrenHandleUp() {
        boolean handled = false;
        if (children != null) {
            for (Object c : children) {
                BaseFragment child = (BaseFragment) c;
                if (child != null && child.getUserVisibleHint()) {
                    handled = handled | child.handleUp();
                }
            }
        }

        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventListener = new ActivityEventListener(this);
        // Kept from create to destroy, so even a paused activity still gets onSessionChanged.
        EventBus.getDefault().register(TransferState.class, eventListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(TransferState.class, eventListener);
        eventListener = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so only the foreground activity can react to a
        // CloudFileRef by showing the relogin dialog.
        EventBus.getDefault().register(CloudFileRef.class, eventListener);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(CloudFileRef.class, eventListener);
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Setting the content replaces the previous views, so the overlay frame must be attached
        // again.
        ensureContentFrame();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ensureContentFrame();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ensureContentFrame();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        ensureContentFrame();
    }

    /**
     * The first call inflates the frame, creates the Crouton around it and adds it. Later calls
     * look for R.id.crouton_content: if it is found nothing is done; if not, the frame is taken
     * from its old parent and added again on top.
     */
    private void ensureContentFrame() {
        boolean overlayApplied = false;
        if (contentFrame == null) {
            contentFrame = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.crouton_content, null, false);
            croutonManager = Crouton.create(contentFrame);
        } else {
            // the overlay is already in place if its view can be found in the current content
            overlayApplied = findViewById(R.id.crouton_content) != null;
        }

        if (!overlayApplied) {
            ViewGroup parent = (ViewGroup) contentFrame.getParent();
            if (parent != null) {
                // A view that still has a parent cannot be added to another one.
                parent.removeView(contentFrame);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The super version is called directly because this class's addContentView would run
            // ensureContentFrame again.
            super.addContentView(contentFrame, lp);
        }
    }

    public void showCrouton(int resId, int duration) {
        if (croutonManager != null) {
            croutonManager.show(resId, duration);
        }
    }

    public void showCrouton(CharSequence text, int duration) {
        if (croutonManager != null) {
            croutonManager.show(text, duration);
        }
    }

    protected void onSessionChanged() { }

    /**
     * Shows the relogin dialog only when a session exists, the event's key pair equals the
     * session's and LogoutDialog.loggingOut is false; otherwise the event is ignored.
     */
    void showReloginIfNeeded(CloudFileRef evt) {
        if (QingApp.hasSession()) {
            AuthKeyPair evtKeyPair = evt.getFile();
            Session session = QingApp.getSession();

            // show the tips only once
            if (session != null
                    && session.getKeyPair().equals(evtKeyPair)
                    && !LogoutDialog.loggingOut) {
                new LogoutDialog().show(getSupportFragmentManager(), "dlg_relogin");
            }
        }
    }
}
