/*
 * One queued message: background style, display time in milliseconds and text. It is Serializable
 * so that CroutonView can save its queue.
 */
package cn.norvavio.qing.widget.crouton;

import java.io.Serializable;

public class CroutonRecord implements Serializable {
	public final int style;
	public final int duration;
	public final CharSequence text;
	
	public CroutonRecord(int style, int duration, CharSequence text) {
		this.style = style;
		this.duration = duration;
		this.text = text;
	}
	
	/**
	 * Hash and equality use only text and style, so two records that differ only in duration count
	 * as duplicates.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + style;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CroutonRecord other = (CroutonRecord) obj;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (style != other.style)
			return false;
		return true;
	}
}
