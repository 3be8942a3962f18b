/*
 * Serializable wrapper around one comment text, which is null until set.
 */
package com.weltelor.chenaxiu.model;

import com.weltelor.chenaxiu.base.BaseModel;

/**
 * 评价内容
 */
public class Comment extends BaseModel {

	private static final long serialVersionUID = 3865875329656804759L;
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
