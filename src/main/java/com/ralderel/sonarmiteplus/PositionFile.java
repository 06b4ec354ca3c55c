package com.ralderel.sonarmiteplus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * All fields are static, so the reader, writer and position of the most recently constructed
 * instance are shared by every instance.
 */
public class PositionFile
{
	private static File myfilein; 
	private static FileReader filein;
	private static BufferedReader fin;
	private static FileWriter fileout;
	private static BufferedWriter fout; 	
	private static String namein=null, firstline=null;
	private static String nameout=null;
	private static double longitude=0.0,latitude=0.0;
	public static File myfileout;
	
	public 	PositionFile( String sonarfilename, double lat, double lon )
	{
		namein = sonarfilename;
		// Only a final ".txt" is replaced; a name without one gets ".kml" added, so the output
		// never overwrites the input.
		nameout = namein.replaceFirst( "(\\.txt)?$", ".kml" );
		myfileout = new File(nameout);	
		longitude = lon;
		latitude = lat;
		try {
			myfilein = new File(namein);	
			filein = new FileReader(myfilein);
			fin = new BufferedReader(filein); 
			// The first line is kept to become the line description; the loop in ExportKML starts
			// reading from the second line.
			firstline = fin.readLine();
			// The false argument truncates any existing output file.
			fileout = new FileWriter(myfileout,false);
			fout = new BufferedWriter(fileout);				
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
 
	/**
	 * Writes the whole document and returns the number of "P " records written, or 0 after an I/O
	 * error or when the files could not be opened. The output is not flushed here; closefile must
	 * be called afterwards.
	 */
	public int ExportKML()
	{
		if( fin == null || fout == null )
			return 0;
		try {
			String buffer;
			int count = 0;
			final String xml1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\"><Document><name>SonarVista</name><Placemark><name>";
			final String xml2 = "SonarMite Marker</name><description>SonarMite_App</description>";
			final String xml3 = "<LookAt><longitude>%12.8f</longitude><latitude>%12.8f</latitude><altitude>0</altitude><altitudeMode>relativeToGround</altitudeMode></LookAt><Point><coordinates>%12.8f,%12.8f</coordinates></Point></Placemark>";
			final String xml4 = "<Placemark><name>SonarMite Line</name><description>%s</description><LineString><tessellate>1</tessellate><coordinates>";			
			final String xml5 = "</coordinates></LineString></Placemark></Document></kml>";
			
			fout.append( xml1 + "\n" );
			fout.append( xml2 + "\n" );
			// Longitude is written before latitude, in the order KML uses for coordinates.
			buffer = String.format( Locale.US, xml3, longitude,latitude,longitude,latitude );
			// Drops the spaces that %12.8f pads with: KML allows none inside a coordinate tuple.
			buffer = buffer.replaceAll(" ", "");
			fout.append( buffer + "\n" ); 
			buffer = String.format( xml4, firstline );
			buffer.replaceAll(" ", "_");
			fout.append( buffer + "\n" ); 
			buffer = fin.readLine();
			while( buffer != null )
			{
				// position records start with "P "; fields 1 and 2 hold the coordinates
				if( buffer.indexOf("P ") == 0 )
				{
					count++;
					// saveGPS pads its numbers, so fields are split on runs of spaces, giving
					// the text "east,north".
					String[]p = buffer.split(" +");
					fout.append( p[1]+","+p[2]+"\n" );
				}
				buffer = fin.readLine();
			}
			fout.write(xml5+"\n");			
			return count;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return 0;
	}

	public void closefile()
	{
		try {
			if( fout != null )
			{
				fout.flush();
				fout.close();
			}
			if( fin != null )
				fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
}
