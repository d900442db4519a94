package com.zalvilio.mobilemanager.model;

import java.io.Serializable;

/**
 * 常见问题
 */
public class CommonProblem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title_short; // 列表中的标题
	private final String title_full; // 详情中的标题
	private final String content; // 回答(html)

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
