/*
 * Pads a string to a minimum length with a chosen character, on the left or the right; a string
 * already that long comes back unchanged.
 */
package com.branoro.msmartsdk.sndecode;

public class DecoderUtil
{
	public static String padLeft(String str, int len, char c)
	{
		StringBuilder s = new StringBuilder(str);
		while(s.length() < len)
		{
			// Each pass inserts at index 0, so padLeft("7", 3, '0') yields "007".
			s.insert(0, c);
		}
		return s.toString();
	}

	public static String padRight(String str, int len, char c)
	{
		StringBuilder s = new StringBuilder(str);
		while(s.length() < len)
		{
			s.append(c);
		}
		return s.toString();
	}
}
