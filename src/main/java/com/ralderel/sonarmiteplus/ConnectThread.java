package com.ralderel.sonarmiteplus;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects an RFCOMM socket to the echo sounder on its own thread, then hands it to a
 * ConnectedThread that reads it; commands are sent through that thread.
 */
public class ConnectThread extends Thread 
{
	// Serial port profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothSocket mmSocket;
	private Handler mHandler;
	private int maxlines;
	/**
	 * Written by run() on this thread and read by send() on the caller's thread. It stays null
	 * until connect() succeeds, so any byte sent before then is dropped.
	 */
	private volatile ConnectedThread connected = null;

    public ConnectThread(BluetoothDevice device,Handler mhand,int maxline) 
    {
        mHandler = mhand;
        maxlines = maxline;
        try 
        {
            mmSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        } 
        catch (IOException e) 
        { mmSocket = null; }	// Bluetooth is off: run() and cancel() do nothing
    }

    public void run() 
    {
        if(mmSocket == null)
            return;
        try 
        {
            // Blocks until the device answers or the attempt fails
            mmSocket.connect();
        } 
        catch (IOException e) 
        {
            // A failed connect closes the socket and never creates a ConnectedThread, so send()
            // stays a no-op.
            cancel();
            return;
        }
        connected = new ConnectedThread(mmSocket, mHandler, maxlines);
        connected.start();
    }

    /* Sends one command character as a single byte */
    public void send(char c) 
    {
        if(connected != null)
            connected.write(new byte[] { (byte)c });
    }

    public void cancel() 
    {
        if(mmSocket == null)
            return;
        try 
        {
            mmSocket.close();
        } 
        catch (IOException e) 
        { }
    }
}
