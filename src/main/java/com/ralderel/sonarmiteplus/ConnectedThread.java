/*
 * Reads text from a Bluetooth socket on its own thread, cuts it into lines and posts each line to
 * a Handler. Lines with eight space-separated fields also carry a depth in centimetres and a
 * running count of readings. The constructor opens both socket streams and sets the live flag that
 * run() loops on. Every field is static, so all instances share one socket, one set of streams and
 * one handler.
 */
package com.ralderel.sonarmiteplus;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread 
{
	private static BluetoothSocket mmSocket;
	private static InputStream mmInStream;
	private static OutputStream mmOutStream;
	private static Handler mHandler;
	private static StringBuffer holder = new StringBuffer(2048);
	/**
	 * Stays false if either stream fails to open, so run() returns at once; a read error clears it
	 * and ends the loop.
	 */
	private static boolean live = false;
	private static int maxlines = 15;
	private static int MESSAGE_READ = 999; 
	private static int count = 0;
	private static Stack mystack = new Stack();

             
    public ConnectedThread(BluetoothSocket socket,Handler mhand,int maxline) 
    {
        mmSocket = socket;
        mHandler = mhand;
        count = maxline;
        maxlines = maxline;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        live = false;

        try 
        {
            tmpIn = mmSocket.getInputStream();    	
            tmpOut = mmSocket.getOutputStream();
            live = true;
        } 
        catch (IOException e) 
        { live = false; }
 
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
    }
 
    public void run() 
    {
    	byte[] buffer = new byte[2048];
        int i;
        int depthcm = 0;
        // This local shadows the static count, so reading numbers start at 1 each time run()
        // starts.
        int count = 0;
        
		while(live) 
		{
			try 
			{
			  // Read from the InputStream
              i = mmInStream.read(buffer);
              
     		  if(i > 0)
     		  {
                  
                  // Only the first i bytes of the reused buffer are handed on; complete lines are
                  // then drained while lineready() reports one.
                  mystack.push(buffer, i);
                  
                  while(mystack.lineready())
                  {
                	  String line = mystack.getline();
                	             	  
                	  String[] tokens = line.split(" ");

               	 // Lines with 8 fields carry the depth reading in the second field
               	  if(tokens.length == 8)
               	  {
               	  	try
               	  	{
            	      double depthdata = Double.parseDouble(tokens[1]);
            	  	
            	  	  count++;
            	  	
            	  	  // Example: "3.47" gives 347 cm; a value of 100.0 or more gives 0.
            	  	  if(depthdata < 100.0)
            	  		  depthcm = (int)(depthdata*100.0);
            	  	  else
            	  		  depthcm = 0;
        	  		
				      mHandler.obtainMessage(MESSAGE_READ,depthcm, count, line).sendToTarget();
              	  	} catch(NumberFormatException nfe) {
              	  		// An unparseable depth field sends -1 in both arguments, the same as a
              	  		// line with the wrong field count.
              	  		mHandler.obtainMessage(MESSAGE_READ, -1, -1, line).sendToTarget();
              	  	}
               	  }
               	  else
               	  {
               		  mHandler.obtainMessage(MESSAGE_READ, -1, -1, line).sendToTarget();
               	   }
                  }
				}
			} 
			catch (IOException e) 
			{
				live = false;
				break;
			}
		}
    } 
 
    /* Sends data to the remote device */
    public void write(byte[] bytes) 
    {
        try 
        {
            // An IOException is caught and dropped, so the caller gets no sign that a write
            // failed.
            mmOutStream.write(bytes);
        } 
        catch (IOException e) 
        { }
    }
}
