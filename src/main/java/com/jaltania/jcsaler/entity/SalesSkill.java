/*
 * Serializable holder for one article: title, HTML content, author, publish date and image
 * address, all strings.
 */
package com.jaltania.jcsaler.entity;

import java.io.Serializable;

/**
 * 文章（销售技巧、新药动态）
 *
 */
public class SalesSkill implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id; // 主键ID
	private String title; // 标题
	/**
	 * The HTML is kept as received; nothing here escapes or parses it.
	 */
	private String content; // 内容（HTML）
	private String author; // 作者
	private String publishDate; // 发布日期
	private String imageUrl; // 图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The author has a setter but no getter in this class.
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
