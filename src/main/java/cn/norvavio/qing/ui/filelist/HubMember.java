/*
 * Base for hub members; attachMember sets the hub they notify through.
 */
package cn.norvavio.qing.ui.filelist;

public abstract class HubMember {

	protected MemberHub hub;

	public void setHub(MemberHub hub) {
		this.hub = hub;
	}

}
