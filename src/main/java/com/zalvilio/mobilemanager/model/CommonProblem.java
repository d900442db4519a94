/*
 * Immutable: all three texts are final and set once by the constructor, so one instance can serve
 * both the list and the detail page.
 */
package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 一个常见问题: 列表中的短标题、详情页的完整标题与答案(HTML)
 */
public class CommonProblem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title_short;
	private final String title_full;
	/**
	 * Kept as raw HTML text; nothing here escapes or parses it.
	 */
	private final String content;

	public CommonProblem(String title_short, String title_full, String content) {
		this.title_short = title_short;
		this.title_full = title_full;
		this.content = content;
	}

	public String getTitle_short() {
		return title_short;
	}

	public String getTitle_full() {
		return title_full;
	}

	public String getContent() {
		return content;
	}
}
