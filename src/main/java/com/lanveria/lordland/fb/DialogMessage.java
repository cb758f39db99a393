package com.lanveria.lordland.fb;

/**
 * Title and text of a message box, carried in Message.obj to the main handler.
 */
public class DialogMessage {
	public String title;
	public String content;

	public DialogMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}
}
