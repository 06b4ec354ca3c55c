package com.ralderel.sonarmiteplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity 
{
private static BluetoothAdapter blue = BluetoothAdapter.getDefaultAdapter();
private static TextView display;
private static TextView showdepth, showgps;
private static CheckBox gpson;
private static CheckBox box;
private static CheckBox logging;
private static Spinner paired;
private static Button formatButton,resetButton,connectButton,disconnectButton,
					  svupButton,svdownButton,storeButton,gpsbutton,versionButton,kmlButton;
private static int MESSAGE_READ = 999; 
private static ConnectThread device = null;
private static double depthnow = 0.0;
private static int formatnow = 0;
private static ExitDialog myexit = null;
private static BluetoothDevice bluedevice;
private static String filePath = null;
private static SonarFile sonarFile = null;
private static int kmlcount = 0;
private static double latitude = 0.0;
private static double longitude = 0.0;
private static StringBuffer buffer;
private static LocationManager lm;
private LocationListener locationListener;
private static StringBuffer hold = new StringBuffer(2048);
private static int maxlines = 10;
private static int linesseen = 0;
private static int index = 0;
private static Handler mHandler;
private Timer myTimer;
public MyBox gbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        display = (TextView)findViewById(R.id.textView3);
        paired = (Spinner)findViewById(R.id.spinner1);
        box = (CheckBox)findViewById(R.id.checkBox1);
        formatButton = (Button)findViewById(R.id.button1);
        versionButton = (Button)findViewById(R.id.button4);
        connectButton = (Button)findViewById(R.id.Button01);
        disconnectButton = (Button)findViewById(R.id.Button03);
        resetButton = (Button)findViewById(R.id.button2);
        showdepth = (TextView)findViewById(R.id.textView1);
        svupButton = (Button)findViewById(R.id.Button04);
        svdownButton = (Button)findViewById(R.id.Button02);
        storeButton = (Button)findViewById(R.id.Button05);
        logging = (CheckBox)findViewById(R.id.checkBox2);
        gpsbutton = (Button)findViewById(R.id.button3);
        gpson = (CheckBox)findViewById(R.id.CheckBox01);
        showgps = (TextView)findViewById(R.id.TextView02);
        kmlButton = (Button)findViewById(R.id.button5);
        buffer = new StringBuffer(2048);
       
        gbox = (MyBox)findViewById(R.id.view1);
        
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() 
        { @Override
          public void run() 
          { UpdateGUI(); }
        }, 0L, 500L);
        
        ConnectivityManager connective = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mynet = connective.getActiveNetworkInfo();
        kmlButton.setEnabled((mynet != null) && mynet.isConnected());
        
         // Define a listener that responds to location updates
        final class MyLocationListener implements LocationListener 
        {
          public void onLocationChanged(Location locFromGps) 
          {
            if(sonarFile != null && gpson.isChecked())
            {
            	sonarFile.saveGPS(locFromGps.getLongitude(), locFromGps.getLatitude(), locFromGps.getAltitude());
            	kmlcount++;
            }
            buffer.delete(0, buffer.length());
            latitude = locFromGps.getLatitude();
            longitude = locFromGps.getLongitude();
            buffer.append("La:"+Location.convert(latitude, Location.FORMAT_SECONDS));
            buffer.append(" Lo:"+Location.convert(longitude, Location.FORMAT_SECONDS));
            showgps.setText(buffer.toString());
            if(kmlcount > 5)
           	   kmlButton.setEnabled(true);
          }
  
          public void onProviderDisabled(String provider) { }
  
          public void onProviderEnabled(String provider) { }
  
          public void onStatusChanged(String provider, int status, Bundle extras) { }
        }

        
        // Acquire a reference to the system Location Manager
        locationListener = new MyLocationListener();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    
        if(Environment.getExternalStorageState().contains("mounted"))
        { 
    	  filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() 
        				+ "/sonarmite.txt";
    	
          storeButton.setEnabled(true); 
        }
        
    getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
    getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

		mHandler =  new Handler(Looper.getMainLooper()) 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if(msg.what == MESSAGE_READ)
				{
						if(formatnow == 0)
						{
		  				   if(msg.arg1 >= 0)
		  				   {
		  					   depthnow = msg.arg1/100.0;
				  			  		   gbox.UpdateDepth(depthnow);
		  			  		   showdepth.setTextColor(getResources().getColor(R.color.green));		  					   
		  					   showdepth.setText( String.format("Depth %5.2f m (%d)",depthnow,msg.arg2));
		  					   if(sonarFile != null && logging.isChecked())
		  					   	   sonarFile.savedepth(depthnow); 
		  				   }
						}
						else 
			  				 {
			  					 showdepth.setText(R.string.depth_null);
				  				 showdepth.setTextColor(getResources().getColor(R.color.white));
			  				 }
	
						hold.append((String)msg.obj);
						linesseen++;
			
						//discard lines
						index = hold.indexOf("\n");
				
						if(linesseen > maxlines)
							hold.delete(0,index+1);
			
						display.setText(hold.toString());
			
						boolean status = ((String)msg.obj).indexOf("SYS",0) >= 0;
	
						svupButton.setEnabled(status);
						svdownButton.setEnabled(status);
				}
          }
        };

		
		if (blue != null) 
	       if(blue.isEnabled())
	       {
	    		ArrayList<String> bluelist = new ArrayList<String>();
	    		bluelist.clear();
	    		bluelist.add(this.getString(R.string.bt_paired_null));
	    	   
    	       Set<BluetoothDevice> pairedDevices = blue.getBondedDevices();
    	       // If there are paired devices
    	       if(pairedDevices.size() > 0) 
    	       {
    	    	   // Loop through paired devices
    	           for(BluetoothDevice device : pairedDevices) 
    	        	   bluelist.add(device.getName()+"  ->"+device.getAddress()); 	   
    	          
  	          	   ArrayAdapter<String> adapt = new ArrayAdapter<String>(this,
			                android.R.layout.simple_spinner_item, bluelist);
		          paired.setAdapter(adapt);
		          paired.setSelection(0);
		          connectButton.setEnabled(true);
    	       }
    	       else
    	    	   myexit = new ExitDialog(this,2);
		    }
	       else
	    	   myexit = new ExitDialog(this,0);
	   else
	        myexit = new ExitDialog(this,1);
    }
    
    @Override
    protected void onDestroy() 
    {
      super.onDestroy();
      myTimer.cancel();
      getApplicationContext().unregisterReceiver(mReceiver);
      if(device != null)
    	  device.cancel();
      
      if(sonarFile != null)
    	  sonarFile.closefile();
      sonarFile = null;
      
      lm.removeUpdates(locationListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    
    public void onConnect(View v)
    {
       int i = paired.getSelectedItemPosition();
       if(i > 0)
       {
    	  StringBuffer b = new StringBuffer(paired.getItemAtPosition(i).toString());
    	  String address = b.substring(b.indexOf(">")+1);
    	  bluedevice = blue.getRemoteDevice(address);
    	  device = new ConnectThread(bluedevice, mHandler, 9);
    	  device.start();
    	  disconnectButton.setEnabled(true);
    	  connectButton.setEnabled(false);
    	  versionButton.setEnabled(true);
    	  formatButton.setEnabled(true);
    	  resetButton.setEnabled(true);
    	  formatnow = 0;
       }
       else
       {
    	   box.setChecked(false);
    	   myexit = new ExitDialog(this,2);
       }
   }
    
    public void onDisconnect(View v)
    {
		if(device != null)
		{
		   device.cancel();
		   device = null;
		   disconnectButton.setEnabled(false);
		   connectButton.setEnabled(true);
		   versionButton.setEnabled(false);
		   formatButton.setEnabled(false);
    	   resetButton.setEnabled(false);
    	   svupButton.setEnabled(false);
    	   svdownButton.setEnabled(false);
    	} 
    }

    
    public void onFormat(View v)
    {
		device.send('\u0006');
		formatnow++;
		if(formatnow > 9)
			formatnow = 0;
    }
    
    public void onReset(View v)
    {
		device.send('\u0016');
		device.send('\u0003');
		formatnow = 0;
    }
    
    public void onVersion(View v)
    {
		device.send('\u0016');
    }

    public void onSVup(View v)
    {
		device.send('\u0015');
    }

    public void onSVdown(View v)
    {
		device.send('\u0004');
    }

    public void onGPS(View v)
    {
		if(gpson.isChecked())
		   gpson.setChecked(false);
		else
		   gpson.setChecked(true);	
    }
    
    public void onKML(View v)
    {
       if(sonarFile != null && kmlcount > 5)
       {
         //close the file
    	 sonarFile.closefile();
    	 sonarFile = null;
    	 //read the file and create the KML
    	 PositionFile pfile = new PositionFile(filePath,latitude, longitude);
    	 int n = pfile.ExportKML();
       
    	 pfile.closefile();
    	 
    	 Toast.makeText(this, String.format("%d KML values",n), Toast.LENGTH_SHORT).show();
    	 
    	   //open the exported KML in an external viewer
    	 Uri earthURI = Uri.fromFile(PositionFile.myfileout);
    	 
    	 Intent earthIntent = new Intent(Intent.ACTION_VIEW,earthURI);
    	 startActivity(earthIntent);
    	 
    	 sonarFile = new SonarFile(filePath,true);
       }
    }
    
    public void onStore(View v)
    {
        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Path:"+filePath);

        if(sonarFile == null)
        {
	        tg.startTone(ToneGenerator.TONE_PROP_ACK);
		    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		      {
			      public void onClick(DialogInterface dialog, int which) 
			      {
			    	  tg.startTone(ToneGenerator.TONE_PROP_NACK); 
			      }
		      });
		      
		    alert.setNeutralButton(R.string.but_append, new DialogInterface.OnClickListener() 
		      {
			      public void onClick(DialogInterface dialog, int which) 
			      {
			    	  sonarFile = new SonarFile(filePath,true);
			    	  storeButton.setText("Close");
			    	  logging.setChecked(true);
			    	  logging.setClickable(true);
			    	  kmlcount = 6;
			      }
		      });

		    alert.setPositiveButton(R.string.but_new, new DialogInterface.OnClickListener() 
		      {
			      public void onClick(DialogInterface dialog, int which) 
			      {
			    	  sonarFile = new SonarFile(filePath,false);
			    	  storeButton.setText("Close");
			    	  logging.setChecked(true);
			    	  logging.setClickable(true);
			      }
		      });
         }
         else
         {
	        tg.startTone(ToneGenerator.TONE_PROP_BEEP2);
  		    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		      {
	              public void onClick(DialogInterface dialog, int which) 
		          {
			    	  tg.startTone(ToneGenerator.TONE_PROP_NACK); 
			      }
		      });
        
  		    alert.setNeutralButton(R.string.but_delete, new DialogInterface.OnClickListener() 
		      {
			      public void onClick(DialogInterface dialog, int which) 
			      {
			    	  sonarFile.deletefile();
			    	  sonarFile = null;
			    	  storeButton.setText("Log");
			    	  logging.setChecked(false);
			    	  logging.setClickable(false);
			      }
		      });          
  		    
  		    alert.setPositiveButton(R.string.but_close, new DialogInterface.OnClickListener() 
		      {
			      public void onClick(DialogInterface dialog, int which) 
			      {
			    	  sonarFile.closefile();
			    	  sonarFile = null;
			    	  storeButton.setText("Log");
			    	  logging.setChecked(false);
			    	  logging.setClickable(false);
			      }
		      });
         }
         
        AlertDialog alertDialog = alert.create();
		alertDialog.show();
    }
    
	 private void UpdateGUI()
	 {
		 myHandler.post(myRunnable);
	 }
	
	 final Handler myHandler = new Handler();
	                                          
	 final Runnable myRunnable = new Runnable() 
	 {
	   public void run() 
	   {
		   gbox.MoveIt();
		   gbox.invalidate();
	   }
	 };      
	
	
	// Create a BroadcastReceiver for ACTION_ACL_CONNECTED & DISCONNECTED.
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	String action = intent.getAction();
	        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) 
	        	box.setChecked(true);
	        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) 
	        	box.setChecked(false);
	    }
	};
}
