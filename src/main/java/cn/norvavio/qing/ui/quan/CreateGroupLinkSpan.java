/*
 * Clickable text span on the create-group screen that opens the address held in the
 * url_create_group_login string resource with an ACTION_VIEW intent, in whatever app handles it.
 */
package cn.norvavio.qing.ui.quan;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.norvavio.qing.R;

class CreateGroupLinkSpan extends ClickableSpan {
    final CreateGroupActivity activity;

    public CreateGroupLinkSpan(CreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Keeps the paint's link color but turns off the default underline, so the span shows as
        // colored text only.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View v) {
        showLinkPage();
    }

    private void showLinkPage() {
        String path = activity.getString(R.string.url_create_group_login);
        Intent visitIntent = new Intent(Intent.ACTION_VIEW);
        visitIntent.setData(Uri.parse(path));
        activity.startActivity(visitIntent);
    }
}
