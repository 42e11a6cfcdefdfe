/*
 * Holds one message record: id, category and type stored as doubles, flags as strings, and a
 * subject and creation date. equals and hashCode use msg_id alone, so two messages with the same
 * id but different subjects or flags are equal.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	private double msg_id;
	private String modal_flag;
	private String read_flag;
	private double msg_category;
	private double msg_type;
	private String subject;
	private String created_date;


	public double getMsg_id() {
		return msg_id;
	}

	public String getModal_flag() {
		return modal_flag;
	}

	public String getRead_flag() {
		return read_flag;
	}

	public double getMsg_category() {
		return msg_category;
	}

	public double getMsg_type() {
		return msg_type;
	}

	public String getSubject() {
		return subject;
	}

	public String getCreated_date() {
		return created_date;
	}

	public void setMsg_id(double msg_id) {
		this.msg_id = msg_id;
	}

	public void setModal_flag(String modal_flag) {
		this.modal_flag = modal_flag;
	}

	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}

	public void setMsg_category(double msg_category) {
		this.msg_category = msg_category;
	}

	public void setMsg_type(double msg_type) {
		this.msg_type = msg_type;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
 
	public void setCreated_date(String created_date) {
		this.created_date = created_date;
	}

	/**
	 * Folds the 64 bits of msg_id into an int by XOR of the high and low halves, then adds it to
	 * 31*1. Example: 1.0 has the high half 0x3FF00000 and a low half of 0, so the hash is
	 * 1072693248 + 31 = 1072693279.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(msg_id);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Message other = (Message) obj;
		// Compares bit patterns instead of using ==, so 0.0 and -0.0 differ while NaN equals NaN,
		// which matches hashCode.
		if (Double.doubleToLongBits(msg_id) != Double
				.doubleToLongBits(other.msg_id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Message [msg_id=" + msg_id + ", modal_flag=" + modal_flag
				+ ", read_flag=" + read_flag + ", msg_category=" + msg_category
				+ ", msg_type=" + msg_type + ", subject=" + subject
				+ ", created_date=" + created_date + "]";
	}



}
