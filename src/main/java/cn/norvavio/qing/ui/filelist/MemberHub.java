/*
 * Registry of named members that receive notifications: attachMember gives the member a hub
 * reference and stores it by name, replacing any member already under that name. Subclasses decide
 * what each action does.
 */
package cn.norvavio.qing.ui.filelist;

import java.util.Hashtable;

public abstract class MemberHub {
	protected Hashtable members;

	public MemberHub() {
		members = new Hashtable();
	}

	public void attachMember(String notifyName, HubMember member) {
		member.setHub(this);
		members.put(notifyName, member);
	}

	/**
	 * @param notifyName
	 *            被通知的通知对象的标识
	 * @param action
	 *            在MemberHub中规定被通知对象的可用功能标识
	 */
	public abstract void notifyMember(String notifyName, int action);

}
