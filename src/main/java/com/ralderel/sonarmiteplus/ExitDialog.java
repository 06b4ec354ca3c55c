/*
 * Builds and shows a separate AlertDialog titled for the app, with a beep and a message picked by
 * msgtype from 0 to 3. The button pressed is stored in the static reply field, 1 for the positive
 * button and 0 for the negative.
 */
package com.ralderel.sonarmiteplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.ToneGenerator;

public class ExitDialog extends AlertDialog
{
	/**
	 * Set later by the click listeners, after the constructor has returned; being static, it keeps
	 * its last value across dialogs.
	 */
	public static int reply = 0;
	private String yesreply = "Ok";
	private String noreply = "Cancel";

	protected ExitDialog(Context mycontext, int msgtype) 
	{
		super(mycontext);

		final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mycontext);
	    alertDialog.setTitle("SonarMite App");
      
	    // A msgtype outside 0 to 3 leaves the message empty, plays no tone and keeps the Ok and
	    // Cancel labels.
	    switch(msgtype)
	    {
	    case 0:
	    	alertDialog.setMessage("Bluetooth is disabled !");
	    	tg.startTone(ToneGenerator.TONE_PROP_ACK); 
	    	break;
	    case 1:
	    	alertDialog.setMessage("No Bluetooth device available !");
	    	tg.startTone(ToneGenerator.TONE_PROP_BEEP2); 
	    	break;
	    case 2:
	    	alertDialog.setMessage("No Paired Device !");
	    	tg.startTone(ToneGenerator.TONE_PROP_NACK); 
	    	break;
	    case 3:
	    	alertDialog.setMessage("Delete existing data ?");
	    	// These labels must change before the buttons below are added, because the buttons
	    	// read them at that point.
	    	yesreply = "Yes";
	    	noreply = "No";
	    	tg.startTone(ToneGenerator.TONE_PROP_NACK); 
	    	break;
	    }
	      
	    alertDialog.setNegativeButton(noreply, new DialogInterface.OnClickListener() 
	      {
		      public void onClick(DialogInterface dialog, int which) 
		      {
		    	  reply = 0;  
		      }
	      });

	  alertDialog.setPositiveButton(yesreply, new DialogInterface.OnClickListener() 
	    {
	      public void onClick(DialogInterface dialog, int which) 
	      {
	    	  reply = 1;
	      }
	    });

	    // The dialog shown is the one built here, not this ExitDialog instance.
	    alertDialog.create().show();
	}
}
