/*
 * Holds a login message's title, text and link, turning any null argument into an empty string at
 * construction.
 */
package com.dranenix;

public class LoginMessage {
	public String title;
	public String text;
	public String url;

	public LoginMessage(String title, String text, String url) {
		this.title = title == null ? "" : title;
		this.text = text == null ? "" : text;
		this.url = url == null ? "" : url;
	}
}
