/*
 * Orders message partials descending by getTime by comparing rhs to lhs; the constructor argument
 * is ignored.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.model.MessgePartial;

import java.util.Comparator;

public class MessgeTimeComparator implements Comparator<MessgePartial>{
	public MessgeTimeComparator(int sex){}
	@Override
	public int compare(MessgePartial lhs, MessgePartial rhs) {
		return rhs.getTime().compareTo(lhs.getTime());
	}
}
