/*
 * Orders contacts by sort letter, putting "@" before every other letter, "#" after every other
 * letter, and the rest in string order.
 */
package com.melviza.xuntusg;

import java.util.Comparator;

/**联系人 拼音 比较类**/
public class friendPinyinComparator implements Comparator<FriendModel> {


	/**
	 * Equal letters give 0. Otherwise "@" in o1 or "#" in o2 gives -1, so "@" vs "#" is -1 and "B"
	 * vs "#" is -1; the mirror cases give 1. Anything else falls to compareTo, so "A" vs "C" is
	 * negative.
	 */
	public int compare(FriendModel o1, FriendModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
