/*
 * Keeps characters in a 2048-slot ring shared by every instance, as its array and indices are
 * static; push advances top, pull advances bot, each wrapping to 0 after 2047.
 */
package com.ralderel.sonarmiteplus;

// circular character buffer shared by all instances
public class Stack
{
	private static int top=0, bot=0;
	private static char[] buffer = new char[2048];
	
	public void push( char c )
	{
		buffer[top]=c;
		top++;
		if( top > 2047)
			top = 0;
	}
	
	public void push( final byte[] b, int len )
	{
		for( int i=0; i<len; i++){
			push((char) b[i]);
		}
	}
	
	private char pull()
	{
		char c=0;
		if( bot != top )
		{
			c = buffer[bot];
			bot++;
			if( bot > 2047 )
				bot = 0;
		}
		return c;
	}
	
	public boolean lineready()
	{
		int b = bot;
		while( b != top )
		{
			if( buffer[b] == '\n' )
				break;
			b++;
			if( b > 2047 )
				b = 0;
		}
		return (b != top);
	}
	
	/**
	 * Call only after lineready returns true; the returned string keeps its trailing newline.
	 */
	public String getline()
	{
		char c=0;
		StringBuffer buf = new StringBuffer();
		while( c != '\n' )
		{
			c=pull();
			buf.append(c);
		}
		return buf.toString();
	}

}
