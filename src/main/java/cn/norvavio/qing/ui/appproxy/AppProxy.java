/*
 * Turns an incoming link into a screen. onCreate reads the data URI of the intent that started
 * this activity, and resolveIntent maps it to a details intent or a join-group intent. The
 * activity starts that target and then finishes, showing an invalid-link toast when nothing
 * matched. resolveIntent is public and static, so other code can map a link without starting this
 * activity.
 */
package cn.norvavio.qing.ui.appproxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.journal.InviteLink;
import cn.norvavio.qing.journal.QingUri;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.quan.JoinGroupActivity;
import cn.norvavio.qing.ui.reusable.UiHelper;

public class AppProxy extends BaseActivity {

	/**
	 * Home simply closes this pass-through screen, and returning true reports the press as
	 * handled.
	 */
	@Override
	protected boolean isHomeHandled() {
		finish();
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!startLinkTarget()) {
			UiHelper.showToast(R.string.invalid_link);
		}

		// Finishes whether or not a target was started, so this activity does not stay on the back
		// stack.
		finish();
	}

	private static Intent openGroup(Context context, String groupId,
			String chkCode) {
		// An empty or null id yields null, which resolveIntent passes on and startLinkTarget
		// reports as an invalid link.
		return TextUtils.isEmpty(groupId) ? null : JoinGroupActivity
				.createIntent(context, groupId, chkCode);
	}

	private static Intent openDetails(Context context, String sid,
			String chkCode) {
		return TextUtils.isEmpty(sid) ? null : DetailsActivity
				.newLightlinkIntent(context, sid, chkCode, true);
	}

	public static Intent resolveIntent(Context context, String data) {
		Intent intent = null;

		// Invite-link parsing is tried first, and QingUri parsing runs only when it returns null.
		// A parsed link that is neither a light link nor a join-group link leaves intent null.
		InviteLink inviteLink = InviteLink.parse(data);
		if (inviteLink != null) {
			if (inviteLink.isLightLink()) {
				intent = openDetails(context, inviteLink.getLinkId(),
						inviteLink.getChkcode());
			} else if (inviteLink.isJoinGroup()) {
				intent = openGroup(context, inviteLink.getJoinId(),
						inviteLink.getChkcode());
			}
		} else {
			QingUri uri = QingUri.parse(data);
			if (uri != null) {
				if (uri.isLight()) {
					intent = openDetails(context, uri.getSid(),
							uri.getChkcode());
				} else if (uri.isJoinGroup()) {
					intent = openGroup(context, uri.getGroupid(),
							uri.getChkcode());
				}
			}
		}
		return intent;
	}

	public static Intent resolveIntent(Context context, Uri data) {
		return data == null ? null : resolveIntent(context, data.toString());
	}

	private boolean startLinkTarget() {
		Intent data = getIntent();

		Uri uri = data.getData();
		if (uri != null) {
			final Intent newIntent = resolveIntent(this, uri);
			if (newIntent != null) {
				startActivity(newIntent);
				return true;
			}
		}
		return false;
	}
}
