package com.bralevan.dto;

import com.bralevan.bgservices.MainService;
import com.bralevan.util.GTConstants;

import java.util.Locale;

/**
 * All fields are static, so every instance reads and writes the same shared location state.
 * Volatile makes each single write visible across threads.
 */
public class LocationInfoDTO
{
	/**
	 * Stays "V" until set. getGpsStatus sets "A" only in constant update mode.
	 */
	static volatile String  gpsStatus          = "V";
	static volatile String  wifiStatus         = "V";
	static volatile double  latitude           = 0;
	static volatile double  longitude          = 0;
	static volatile double  wifilatitude       = 0;
	static volatile double  wifilongitude      = 0;
	/**
	 * 1000 is the starting accuracy, and setGpsAccuracy also stores it when 0 is reported.
	 */
	static volatile float  gpsAccuracy        = 1000;
	static volatile float  wifiAccuracy       = 1000;
	static volatile String  lonDirection      = "E";
	static volatile String  latDirection      = "N";
	static volatile String  wifiLatDirection  = "N";
	static volatile String  wifiLonDirection  = "E";
	static volatile String  gpsSpeed          = "0.0";
	static volatile int     numSats           = 0;
	static volatile String  gpsHeading        = "000.0";
	static volatile float  sumAverageGpsSpeed = 0;
	static volatile int    numSpeedMeasurements = 0;
    //-------------------------------------------------------------
	//Is Assisted GPS allowed?
	//-------------------------------------------------------------
	public boolean useAgps(){ return ( GTConstants.allowAssistedGps && gpsStatus.equals("V") ); }
	//-------------------------------------------------------------
	//How long since last acquire from get time
	//-------------------------------------------------------------
	public long getLastAcquire()
	{ 	
		// currentTimeMillis()/1000 is whole epoch seconds, so MainService.getLastAquire() must
		// also be in seconds for the difference to be elapsed seconds.
		return (System.currentTimeMillis()/1000 - MainService.getLastAquire() );
	}
	//-------------------------------------------------------------
	//How long since last wifi acquire from get time
	//-------------------------------------------------------------
	public long getLastWifiAcquire()
	{ 	
		return (System.currentTimeMillis()/1000 - MainService.getLAstWifiAquire() );
	}
	//-------------------------------------------------------------
	//GPS Accuracy
	//-------------------------------------------------------------
	public float getGpsAccuracy() 
	{ 	
		return gpsAccuracy; 	
	}
	public void setGpsAccuracy(float accuracy) 
	{ 
		// For example, 0 stores 1000 and 12.5f stores 12.5.
		gpsAccuracy = (accuracy == 0 ? 1000 : accuracy);	
	}
	//-------------------------------------------------------------
	//Number of Satellites
	//-------------------------------------------------------------
	public int getNumSats() 
	{ 	
		return numSats; 	
	}
	public void setNumSats(int satellites) 
	{ 
		numSats = satellites;	
	}
	//-------------------------------------------------------------
	//GPS State
	//-------------------------------------------------------------
	public String getGpsStatus() 
	{ 	

		if ( GTConstants.isConstantUpdate == true ) 
		{ 
			// In constant update mode the status comes only from the coordinates, so a position
			// exactly on the equator or the prime meridian reads as "V".
			if( latitude != 0 && longitude != 0 ) gpsStatus = "A";
			else 								  gpsStatus = "V";
		}
		else        
		{	
			// Outside that mode this branch only downgrades to "V" after the timeout; "A" has to
			// come from setGpsStatus.
			if( getLastAcquire() > GTConstants.gpsTimeOut ) gpsStatus = "V";
		}
		return gpsStatus; 	
	}
	//-------------------------------------------------------------
	//GPS State
	//-------------------------------------------------------------
	public void setGpsStatus(String status) 
	{ 
		gpsStatus = status;	
	}
	//-------------------------------------------------------------
	//WIFI State
	//-------------------------------------------------------------
	public String getWifiStatus() 
	{ 	
		// Wifi shares the same gpsTimeOut as GPS.
		if( getLastWifiAcquire() > GTConstants.gpsTimeOut ) wifiStatus = "V";
		
		return wifiStatus; 	
	}
	//-------------------------------------------------------------
	//WIFI State
	//-------------------------------------------------------------
	public void setWifiStatus(String status) 
	{ 
		wifiStatus = status;	
	}
	//-------------------------------------------------------------
	//Gps Fix
	//-------------------------------------------------------------
	public boolean getGpsFix()
	{
		// The comparison is strict. When elapsed time equals gpsTimeOut this returns false, while
		// getGpsStatus, which uses >, leaves the status unchanged.
		if( getLastAcquire() < GTConstants.gpsTimeOut ) return true;
		return false;
	}
	//-------------------------------------------------------------
	//Wifi Fix
	//-------------------------------------------------------------
	public boolean getWifiFix()
	{
		if( getLastWifiAcquire() < GTConstants.gpsTimeOut ) return true;
		return false;
	}
	//-------------------------------------------------------------
	//Set Coordinates
	//-------------------------------------------------------------
	public void setWifiLatitude(double degrees) 
	{ 
		wifilatitude = degrees;
		try
		{
			// Direction follows the sign, and both 0 and -0.0 give "N". The stored value keeps its
			// sign.
			if ( wifilatitude < 0 ) setWifiLatDirection( "S" );
			else setWifiLatDirection( "N" );
		}
		catch (Exception e) {}
	}
	public void setWifiLongitude(double degrees) 
	{ 
		wifilongitude = degrees; 
		try
		{
			if ( wifilongitude < 0 ) setWifiLonDirection( "W" );
			else setWifiLonDirection( "E" );
		}
		catch (Exception e) {}
	}
	//-------------------------------------------------------------
	//Get and set wifi accuracy
	//-------------------------------------------------------------
	public void setWifiAccuracy( float accuracy ) {    wifiAccuracy = accuracy; 	 }
	public float getWifiAccuracy() 
	{ 	
		return wifiAccuracy; 	
	}
	//-------------------------------------------------------------
	//Get wifi latitude
	//-------------------------------------------------------------
	public double getWifiLatitude() 
	{ 	
		return wifilatitude; 	
	}
	//-------------------------------------------------------------
	//Get wifi longitude
	//-------------------------------------------------------------
	public double getWifiLongitude() 
	{ 	
		return wifilongitude; 	
	}
	//-------------------------------------------------------------
	//Get wifi Longitude Direction
	//-------------------------------------------------------------
	public String getWifiLonDirection(){	return wifiLonDirection; }
	//-------------------------------------------------------------
	//Get and set wifi Latitude / Longitude Direction
	//-------------------------------------------------------------
	public void   setWifiLatDirection(String direction) {    wifiLatDirection = direction; 	}
	public String getWifiLatDirection(){            return wifiLatDirection; }
	public void   setWifiLonDirection(String direction) {    wifiLonDirection = direction; 	}
	//-------------------------------------------------------------
	//Get Latitude
	//-------------------------------------------------------------
	public double getLatitude() 
	{ 	
		return latitude; 	
	}
	//-------------------------------------------------------------
	//Get Longitude
	//-------------------------------------------------------------
	public double getLongitude() 
	{ 	
		return longitude; 	
	}
	//-------------------------------------------------------------
	//Get and set latitude / longitude direction
	//-------------------------------------------------------------
	public String getLatDirection(){ return latDirection; }
	public void setLatDirection(String direction){ latDirection = direction; }
	public String getLonDirection() { return lonDirection; }
	public void setLonDirection(String direction) { lonDirection = direction; }
	//-------------------------------------------------------------
	//Get Speed
	//-------------------------------------------------------------
	public String getGpsSpeed() 
	{ 	
		return gpsSpeed; 	
	}
	public void setGpsSpeed(float speed) 
	{ 	
		// A negative speed leaves the displayed speed alone and adds the last speed plus 0.1 to
		// the average; "36.0" adds 36.1. The speed is written with a decimal point in any locale,
		// so Float.valueOf reads it back and the reports keep their comma-separated fields.
		try
	    {
			//Convert to KPH
	    	if( speed < 0 ) speed = ( Float.valueOf(gpsSpeed) + (float) 0.1 );
	    	else
	    	{
	    		// m/s to km/h: 10 m/s becomes 36.0.
	    		speed *= 3.6F;
	    		gpsSpeed = String.format(Locale.US, "%.1f",speed); //Keep it to a single decimal place         
	    	}
	    	//Sum Average Speed
	    	sumAverageGpsSpeed += speed;
	    	numSpeedMeasurements += 1;
	   }
	   catch(Exception e)
	   {
		    // Any failure clears the average and the displayed speed together.
		    sumAverageGpsSpeed = 0;
		   numSpeedMeasurements = 0;
		   gpsSpeed = "0.0";   
	   }
	}
	//-------------------------------------------------------------
	//Return Average Speed
	//-------------------------------------------------------------
	public String getAverageSpeed()
	{
		// With no samples this returns "0.1", not "0.0".
		if( numSpeedMeasurements > 0 )
		{
		     float avgSpeed = sumAverageGpsSpeed/numSpeedMeasurements;
		     return String.format(Locale.US, "%.1f",avgSpeed); //Keep it to a single decimal place  
		}
		else return "0.1";
	}
    //-------------------------------------------------------------
	//Reset Average Speed
	//-------------------------------------------------------------
    public void resetAverageSpeed()
    {
    	sumAverageGpsSpeed = 0;
    	numSpeedMeasurements = 0;
    }
	//-------------------------------------------------------------
	//Get Heading
	//-------------------------------------------------------------
	public String getGpsHeading() 
	{ 	
		return gpsHeading; 	
	}
	public void setGpsHeading(float heading) 
	{ 	
		// For example, 90f becomes "90.0". The starting "000.0" uses a zero-padded format that
		// this setter never produces.
		gpsHeading = String.format(Locale.US, "%.1f",heading); 	
	}
	//-------------------------------------------------------------
	//Set Coordinates
	//-------------------------------------------------------------
	public void setLatitude(double degrees) { latitude = degrees;  
	try
	{
		if ( latitude < 0 ) setLatDirection( "S" );
		else setLatDirection( "N" );
	}
	catch (Exception e) {}}
	public void setLongitude(double degrees) 
	{ 
		longitude = degrees; 
		try
		{
			if ( longitude < 0 ) setLonDirection( "W" );
			else setLonDirection( "E" );
		}
		catch (Exception e) {}
	}
    //--------------------------------------------------------
    //Get Distance between 2 lat lon coordinates in meters
    //--------------------------------------------------------
	public double getDistance(double lat1, double lon1,double lat2, double lon2)
	{
        //Convert from degrees to radians
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
        //Convert longitude to degree difference
		double theta = lon1 - lon2;
        //Convert longitude to radian
		double rdtheta =  theta * Math.PI / 180.0;
        //Deal with error
		double dist = 999999999.99;
	    // 60 × 1.1515 × 1609.344 is about 111,190 m per degree of arc, so two points one degree of
	    // latitude apart on the same meridian give about 111,190.
	    try{
            //Spherical law of cosines to get distance between lat lon coordinates
			dist = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(rdtheta);
			// Rounding can push the argument past 1 for identical points, where Math.acos would give
			// NaN. The 999999999.99 default is returned only if an exception occurs.
			dist = Math.acos(Math.min(dist, 1));
	        //Convert back to degrees
			dist = dist * 180.0 / Math.PI;
	        //Convert to miles, then to meters
			dist = dist * 60.0 * 1.1515 * 1609.344;
		} catch (Exception e) { }
		return dist;
	}
   
}
