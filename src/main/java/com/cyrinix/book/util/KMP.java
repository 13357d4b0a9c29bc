/*
 * Finds non-overlapping occurrences of a pattern in a string with a Knuth–Morris–Pratt style scan.
 * The constructor builds the fallback table __next from brute-force border lengths and allocates
 * the result array. match() then records each start position in order, counts matches in
 * __matchCount and counts loop steps in __times. Those counters are never reset, so each instance
 * is meant for one match() call. main() checks that each space-separated word of a query occurs in
 * a text in increasing order.
 */
package com.cyrinix.book.util;

import java.util.Arrays;

public class KMP {

	public int __matchCount = 0;
	String __string;

	String __pattern;
	int[] __next;
	private int[] __index;

	/**
	 * __next[i] is the length of the longest proper border of pattern[0..i), with -1 at i = 0. For
	 * example, "abab" gives -1, 0, 0, 1.
	 */
	public KMP(String string, String pattern) {
		__string = string;
		__pattern = pattern;
		__next = new int[pattern.length()];
		for (int i = 0; i < pattern.length(); i++) {
			if (i == 0) {
				__next[i] = -1;
			} else if (i == 1) {
				__next[i] = 0;
			} else {
				__next[i] = next(pattern.substring(0, i));
			}
		}
		__times = 0;
		// Start positions are stored in an array that match() doubles when it is full.
		__index = new int[100000];
		__index[0] = -1;
	}

	private int next(String ps) {
		// Tries the longest proper border first, so overlapping borders count too: "aaa" gives 2.
		int length = ps.length() - 1;
		for (; length > 0; length--) {
			if (ps.substring(0, length).compareTo(
					ps.substring(ps.length() - length, ps.length())) == 0) {
				break;
			}
		}
		return length;
	}

	/**
	 * On a mismatch, index is set to i - j so it still marks the start of the partial match after
	 * falling back. A full match restarts the search at j = 0 without overlap, so "abababx" with
	 * "aba" records only start 0. It returns true when at least one start overwrote the -1 in slot
	 * 0, and an empty pattern gives false.
	 */
	public boolean match() {
		int i = 0;
		int j = 0;
		while (i < __string.length() && j < __pattern.length()) {
			j = 0;
			int index = -1;
			while (j != __pattern.length() && i < __string.length() && j < __pattern.length()) {
				if (__string.charAt(i) == __pattern.charAt(j)) {
					if (j == 0)
						index = i;
					i++;
					j++;
				} else {
					// skip fallback positions whose character equals the mismatched one
					int newj = __next[j];
					while (newj != -1 && __pattern.charAt(newj) == __pattern.charAt(j)) {
						newj = __next[newj];
					}
					j = newj;
					if (j == -1) {
						i++;
						j = 0;
					} else {
						index = i - j;
					}
				}
				// Counts every comparison step, whether it matched or fell back.
				__times++;
			}
			if(j == __pattern.length()) {
				if (__matchCount == __index.length)
					__index = Arrays.copyOf(__index, __index.length * 2);
				__index[__matchCount] = index;
				__matchCount ++;
				j = 0;
			}
		}
		if (__index[0] != -1)
		return true;
		else
			return false;
	}

	private int __times;
	
	public int getTimes() {
		return __times;
	}

	/**
	 * Returns the whole backing array, untrimmed. Only the first __matchCount entries are results,
	 * and slot 0 stays -1 when nothing matched.
	 */
	public int[] getIndex() {
		return __index;
	}
	
	public static void main(String[] args) {
		String a = "Convert PDF eBook File To iPhone & Android Mobile Devices";
		String b = "convert PDF To iphone";
		
		a = a.trim().toLowerCase();
	    String[] array = b.trim().toLowerCase().split(" ");  
	    
	    int lastIndex = -1;
	    boolean foundAll = true;
	    for(int i = 0;i<array.length;i++) {  
	        System.out.println("ps[i]:"+array[i]);  
			
			KMP kmp = new KMP(a, array[i]);
			if(!kmp.match()) {
				foundAll = false;
				break;
			}
			
			int index = kmp.getIndex()[0];
			System.out.print("index:");
			System.out.println(index);
		
			// Only each word's first occurrence is compared, so a word that also appears after the
			// previous word still fails if its first occurrence comes earlier.
			if(index <= lastIndex) {
				foundAll = false;
				break;
	        }
			
			lastIndex = index;
	    }
	    
	    if(foundAll)  {
	    	System.out.println("match!");
	    } else {
	    	System.out.println("not match!");
	    }
	}  
	
}
