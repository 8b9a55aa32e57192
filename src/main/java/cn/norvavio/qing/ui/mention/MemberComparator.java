/*
 * Orders members by the role rank from MentionActivity.roleRank, then by name using a
 * Chinese-locale collator. A false flag reverses the whole order.
 */
package cn.norvavio.qing.ui.mention;

import cn.norvavio.qing.sync.model.MemberInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class MemberComparator implements Comparator {

	private boolean ascending;

	private Collator collator;

	public MemberComparator(boolean flag) {
		ascending = flag;
		collator = Collator.getInstance(Locale.CHINESE);
	}

	public int compare(Object obj, Object obj1) {
		return compareMembers((MemberInfo) obj, (MemberInfo) obj1);
	}

	public int compareMembers(MemberInfo memberinfo, MemberInfo memberinfo1) {
		int i = 0;
		int j = MentionActivity.roleRank(memberinfo.role);
		int k = MentionActivity.roleRank(memberinfo1.role);
		// When ascending, rank 0 (creator or an unrecognized role) comes first, then 1 (admin),
		// then 2 (member). For example, admin sorts before member because 1 - 2 is negative.
		if (j != k) {
			i = j - k;
		} else {
			i = collator.compare(memberinfo.name, memberinfo1.name);
		}
		if (!ascending) {
			i = -i;
		}
		return i;

	}

}
