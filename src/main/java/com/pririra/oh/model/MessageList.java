/*
 * Pairs a list of Message objects with a separate msg_count; the count is stored as given and
 * never derived from the list, which setMessages keeps by reference.
 */
package com.pririra.oh.model;

import java.io.Serializable;
import java.util.List;

public class MessageList implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<Message> messages;
	private double msg_count;
	
	
	public List<Message> getMessages() {
		return messages;
	}
	public double getMsg_count() {
		return msg_count;
	}
	
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
	public void setMsg_count(double msg_count) {
		this.msg_count = msg_count;
	}
	@Override
	public String toString() {
		return "MessageList [messages=" + messages + ", msg_count="
				+ msg_count + "]";
	}
	
}
