/* Stand-in for the Baidu map SDK: suggested search words (the stand-in search makes none). */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	private ArrayList<String> suggestions;

	public ArrayList<String> getAllSuggestions() {
		return suggestions;
	}
}
