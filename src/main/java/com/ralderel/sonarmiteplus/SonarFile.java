/*
 * Writes a sonar survey log: the constructor opens the file, stamps it and starts the clock,
 * savedepth and saveGPS append readings timed from that start, and closefile stamps and flushes.
 * All state is static, so a new instance points every instance at its file and resets the shared
 * base time. Buffered text is only sure to reach disk once closefile runs.
 */
package com.ralderel.sonarmiteplus;

import android.text.format.Time;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * Records are appended as text lines: "D depth ms", "P east north height ms" and "* comment date",
 * where ms is milliseconds since construction. If the file cannot be opened, nothing is written.
 */
public class SonarFile 
{
	private static FileWriter file;
	private static File myfile;	
	private static BufferedWriter fout;
	private static String fileName;
	private static Time mytime;
	private static Date mydate;
	private static long basetime;
	
	public SonarFile( String name, boolean todelete )
	{
		mydate = new Date();
        mytime = new Time();
        basetime = System.currentTimeMillis();
		try {
			myfile = new File(name);	
			// todelete is passed as FileWriter's append flag: true keeps the existing log and adds
			// to it, false empties the file first.
			file = new FileWriter(myfile,todelete);
			fout = new BufferedWriter(file);	
			fileName = name;
			markfile("Opened :");			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	public void savedepth( double depth )
	{
       mytime.setToNow();
       if(fout == null)
    	   return;
       // The %6.2f pads depth to width six, e.g. depth 3.5 logged 1200 ms after construction gives
       // "D   3.50 1200".
       String s = String.format(Locale.US, "D %6.2f %d\n",depth,System.currentTimeMillis()-basetime);
   	   try {
   		   fout.append( s );
   	   } catch (IOException e) {
   		   e.printStackTrace();
   	   }
	}
	public void saveGPS( double east, double north, double height )
	{
       mytime.setToNow();
       if(fout == null)
    	   return;
       String s = String.format(Locale.US, "P %12.8f %12.8f %7.1f %d\n",east,north,height,System.currentTimeMillis()-basetime );   	   
   	   try {
   		   fout.append( s );
   	   } catch (IOException e) {
   		   e.printStackTrace();
   	   }
	}	
	public void markfile( String comment )
	{
        mytime.setToNow();
        mydate.setTime(mytime.toMillis(true));
   	    try {
		    fout.append( "* " + comment + mydate.toString() + "\n" );	
	   	} catch (IOException e) {
		   e.printStackTrace();
	   	}     
	}
	public void deletefile()
	{
		this.closefile();
		myfile.delete();
	}
	public void closefile()
	{
		if(fout == null)
			return;
		try {
			// The closing stamp is appended before the flush so it is written out with the rest.
			markfile("Closed :");
			fout.flush();
			fout.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
