/*
 * Holds one String and one int behind getters and a toString that prints both; the class never
 * assigns either field.
 */
package com.pririra.oh.model;

import java.io.Serializable;

public class PositionCount implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sh;
	private int p;
	
	public String getSh() {
		return sh;
	}
	
	public int getP() {
		return p;
	}
	@Override
	public String toString() {
		return "PositionCount [sh=" + sh + ", p=" + p + "]";
	}
	
	
}
