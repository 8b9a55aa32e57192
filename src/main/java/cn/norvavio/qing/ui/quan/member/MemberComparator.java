/*
 * Orders members by the role rank from MemberListView.roleRank, then by name using a
 * Chinese-locale Collator.
 */
package cn.norvavio.qing.ui.quan.member;

import cn.norvavio.qing.sync.model.MemberInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class MemberComparator implements Comparator {
	
	private Collator collator;
	private boolean descending;
	
	public MemberComparator(boolean descending) {
		this.descending = descending;		
		collator = Collator.getInstance(Locale.CHINESE);
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareMembers((MemberInfo)o1, (MemberInfo)o2);
	}

	public int compareMembers(MemberInfo p1, MemberInfo p2) {
		int result = 0;
		int otype1 = MemberListView.roleRank(p1.role);
		int otype2 = MemberListView.roleRank(p2.role);
		if (otype1 != otype2) 
			result = otype1 - otype2;
		else
			result = collator.compare(p1.name, p2.name);
		// Passing true keeps this natural order: creator rank 0, then admin 1, then member 2.
		// False reverses it, so comparing a creator with an admin gives -1 with true and 1 with
		// false.
		return descending ? result : -result;
	}

}
