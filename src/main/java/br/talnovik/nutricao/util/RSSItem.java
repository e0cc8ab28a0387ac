/*
 * Holds one feed item's fields as strings, each null until its setter runs; only classes in this
 * package can fill an item.
 */
package br.talnovik.nutricao.util;

import java.io.Serializable;

/**
 * One item of a news feed, filled by DOMParser.
 */
public class RSSItem implements Serializable {
	/**
	 * Fixed, so the serialized form does not depend on a computed class hash.
	 */
	private static final long serialVersionUID = 1L;
	private String _title = null;
	private String _description = null;
	private String _image = null;
	private String _date = null;
	private String _link = null;

	void setTitle(String title) {
		_title = title;
	}

	void setDescription(String description) {
		_description = description;
	}

	void setImage(String image) {
		_image = image;
	}

	void setDate(String date) {
		_date = date;
	}

	void setLink(String link) {
		_link = link;
	}

	public String getTitle() {
		return _title;
	}

	public String getDate() {
		return _date;
	}

	public String getLink() {
		return _link;
	}
}
