/*
 * Parses numbers leniently from display text. parseNums keeps only the digits and at most one
 * decimal point, and the public parsers convert what is left. They return 0 for null, empty,
 * digit-free or unparseable input instead of throwing.
 */
package com.pririra.oh.utils;

public class NumberUtils {

	public static int parseInt(String s) {
		int retV = 0;
		try {
            String ss = parseNums(s, false);
            if (ss==null || ss.length()==0)
                retV = 0;
            else
                retV = Integer.parseInt(ss);
        } catch (NumberFormatException nfe) {
        	// Overflow also lands here: "99999999999" is outside int range, so Integer.parseInt
        	// throws and the result is 0.
        	retV = 0;
        }
        return retV;
	}

	public static long parseLong(String s) {
		long retV = 0;
		try {
			String ss= parseNums(s,false);
            if (ss==null || ss.length()==0)
                retV = 0;
            else
                retV = Long.parseLong(ss);
         } catch (NumberFormatException nfe) {
			 retV = 0;
		}

        return retV;
	}

    public static double parseDouble(String s) {
        String ss = parseNums(s,true);
    	double nV = 0;
        try{
            if (ss==null || ss.length()==0)
                nV = 0.0;
            else
                nV = Double.parseDouble(ss);
        }catch(NumberFormatException nfe) {
        	// A lone "." survives parseNums but is not a valid double, so it also ends up as 0.
        	nV = 0;
        }
        return nV;
    }

    /**
     * Drops every other character, so signs and separators vanish: "-$1,234.56" gives "1234" when
     * dec is false (the scan stops at the '.') and "1234.56" when dec is true. A second '.' ends
     * the scan, so "1.2.3" gives "1.2".
     */
    private static String parseNums(String s, boolean dec){
        if(s==null || s.length()==0) return null;
        boolean sawDec = false;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < s.length(); i++){
            char ch = s.charAt(i);
            if (Character.isDigit(ch)){
                sb.append(ch);
            } else if (ch=='.') {
                if (sawDec){
                    break;
                }
                sawDec = true;
                if (dec) {
                    sb.append(ch);
                }
                else
                    break;
            }
        }
        return sb.toString();
    }



}
