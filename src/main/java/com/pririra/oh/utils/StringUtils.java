package com.pririra.oh.utils;

import java.util.HashMap;

public class StringUtils {

	public final static HashMap<String, Character> XML_ESCAPES = new HashMap<String, Character>();
	static {
		XML_ESCAPES.put("amp", '&');
		XML_ESCAPES.put("lt", '<');
		XML_ESCAPES.put("gt", '>');
		XML_ESCAPES.put("quot", '"');
		XML_ESCAPES.put("apos", '\'');
	}
	
	public static final String EMPTY = "";

	/** No public constructor for this class - it contains static methods only */
	private StringUtils() {
	}

	/**
	 * Works fine if value is null.
	 * 
	 * @param value the String reference to test
	 * @return boolean indicating whether the String reference is null or empty
	 */
	public static final boolean isNullOrEmpty(String value) {
		return (value == null || value.length() == 0);
	}

	/**
	 * Works fine if value is null.
	 * 
	 * @param value the String reference to test
	 * @return boolean indicating whether the String reference is null or empty
	 * @see #isNullOrEmpty(String)
	 */
	public static final boolean isNullOrEmpty(CharSequence value) {
		return (value == null || value.length() == 0);
	}

	/**
	 * 
	 * test to see two strings are equal, handling for null values.
	 * 
	 * @param value1 The first string to compare
	 * @param value2 The second string to compare
	 * @return true if the strings are equal, false otherwise.
	 */
	public static final boolean equals(String value1, String value2) {
		return (value1 == value2) || (value1 != null && value1.equals(value2));
	}


	/**
	 * hash one or more strings handling for null.
	 * 
	 * @param values one or more strings to hash.
	 * @return an integer hash of the passed in strings.
	 */
	public static final int hashCode(final String... values) {
		// XOR makes the result independent of order, and equal values cancel: hashCode("a", "a")
		// is 0. Null entries are skipped.
		int hashCode = 0;
		for (String value : values) {
			if (value != null)
				hashCode ^= value.hashCode();
		}
		return hashCode;
	}

	/**
	 * Replaces only the five named entities in XML_ESCAPES, so "a&lt;b" becomes "a<b". Numeric
	 * references such as "&#38;" are left as they are.
	 */
	public static String unescapeXml(String value) {
		StringBuffer result = null;
		if (!isNullOrEmpty(value)) {
			int unescapeFrom = 0;
			int len = value.length();
			for (int i = 0; i < len; i++) {
				Character ch = value.charAt(i);
				// (?:&(amp|lt|gt|quot|apos);)
				if (ch == '&') {
					for (int j = i + 1; j < len; j++) {
						Character ch2 = value.charAt(j);
						if (ch2 == ';') {
							String entity = value.substring(i + 1, j);
							Character replCh = XML_ESCAPES.get(entity);
							if (replCh != null) {
								// Built lazily, so input with no known entity is returned as the
								// same instance.
								if (result == null) {
									result = new StringBuffer();
								}
								if (unescapeFrom < i) {
									result.append(value.substring(unescapeFrom, i));
								}
								result.append(replCh);
								unescapeFrom = j + 1;
								// the outer loop's increment moves on to the character after ';'
								i = j;
								break;
							}
						}
					}
				}
			}
			// Appends the text that follows the last replaced entity.
			if (result != null && unescapeFrom < len) {
				result.append(value.substring(unescapeFrom, len));
			}
		}
		
		return (result == null ? value : result.toString());
	}

}
