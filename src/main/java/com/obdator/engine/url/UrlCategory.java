package com.obdator.engine.url;

/**
 * One content category of a URL-check reply: the category id and the server's confidence in it.
 */
public class UrlCategory {
	private int id;
	private int confidence;

	public UrlCategory(int catid, int conf) {
		this.id = catid;
		this.confidence = conf;
	}

	public int getId() {
		return id;
	}

	public int getConfidence() {
		return confidence;
	}
}
