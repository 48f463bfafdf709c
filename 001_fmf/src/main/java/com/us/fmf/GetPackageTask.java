/*
 * Follows an ad link's HTTP redirects by hand, off the UI thread, to find the store package it
 * leads to, and saves that package with FmfPrefs.setClickedPackage. A first GET only collects the
 * Set-Cookie header. If a cookie came back, a second GET that sends it reads the Location header,
 * and further GETs with the same cookie follow each Location until a market link gives a package
 * name, no Location is returned, or the hop limit is reached. The task always reports true.
 */
package com.us.fmf;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetPackageTask extends AsyncTask<String, Boolean, Boolean> {
	
	/**
	 * Starting URL, requested once for the cookie and again with it.
	 */
	private String redirectUrl;
	private String location;
	private String coockieStr;
	/**
	 * Remains empty when no market link is found, and that empty value is then saved.
	 */
	private String packageName = "";
	
	public GetPackageTask(String targetUrl) {
		super();
		
		redirectUrl = targetUrl;
	}

	@Override
	protected Boolean doInBackground(String ... params) {
		try {
			URL url = new URL(redirectUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			
			con.setRequestMethod("GET");
			/* prevent automatic redirects */
			con.setInstanceFollowRedirects(false);
			con.connect();

    		Map<String, List<String>> headers = con.getHeaderFields();

    		for (Iterator<String> headerIt = headers.keySet().iterator(); headerIt.hasNext();) {
    			String headerKey = headerIt.next();
    			
    			if (headerKey != null && headerKey.equals("Set-Cookie")) {
    				// String.valueOf on the header list gives "[a, b]"; the brackets are cut off
    				// below, which leaves several cookies joined by ", ".
    				coockieStr = String.valueOf(headers.get(headerKey));
    			}
    		}
    		con.disconnect();
    		
    		if (coockieStr != null) {
				/* delete "[" and "]" */
    			coockieStr = coockieStr.substring(1, coockieStr.length() - 1);
    		}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// With no cookie, the redirect phase is skipped and the stored clicked package is left
		// unchanged.
		if (coockieStr != null) {
			try {
				URL url = new URL(redirectUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				
				/* prevent automatic redirects */
				con.setInstanceFollowRedirects(false);
				/* add cookie */
				con.setRequestProperty("Cookie", coockieStr);
				con.connect();
				
				/* check redirect header location */				
				location = con.getHeaderField("location");
				con.disconnect();
				
				Log.d("", "Location: " + location);
				
				// The index runs from 0 to 20, which allows at most 21 hops.
				for (int i = 0; i <= 20 && location != null; i++) {
					
					if (location.startsWith("market://")) {
						String[] strAry = location.split("id=");
			            packageName = strAry[1];

						
					} else {
						URL url2 = new URL(location);
						HttpURLConnection con2 = (HttpURLConnection) url2.openConnection();
						con2.setRequestMethod("GET");
						/* prevent automatic redirects */
						con2.setInstanceFollowRedirects(false);
						/* add cookie */
						con2.setRequestProperty("Cookie", coockieStr);
			            con2.connect();
			            
			            location = con2.getHeaderField("location");
			            con2.disconnect();
			            
						if (location == null) {
							/* exit loop */
							break;
						}
			            // A market link encoded inside an intermediate redirect only becomes
			            // visible after decoding; the text after "?id=" is taken as the package.
			            String locationEncode = StaticMethod.urlDecode(location);
			            Log.d("", "Location in redirect encoded: " + locationEncode);
				        
			            if (locationEncode.contains("market://")) {
			            	String[] split = locationEncode.split("\\?id=");
			            	
			            	Log.d("", "str[0]: " + split[0]);
			            	Log.d("", "str[1]: " + split[1]);
			            	
			            	packageName = split[1];
				        }
						
					}

		            if (!packageName.equals("") || location == null) {
			            break;
			        }
		            
				}
				
				Log.d("", "packageName: " + packageName);
				
				// This overwrites any package saved earlier from a direct market: tap.
				FmfPrefs.setClickedPackage(packageName);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	@Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

}
