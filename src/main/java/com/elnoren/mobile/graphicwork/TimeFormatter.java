/*
 * Formats second counts for display. formatClock gives a two-digit mm:ss clock. formatDurationCn
 * gives a duration with ' after minutes and '' after seconds. Minutes wrap modulo 60 in both, so
 * whole hours are dropped.
 */
package com.elnoren.mobile.graphicwork;

public class TimeFormatter {

	public static String formatClock(long second) {
		String time = ":";
		String tmpm ="0";
		String tmps = ":";
		long m = 0;
		long s;
		
		m = second / 60;
        s = second - m * 60;
        if(s>=60)
        {
            s=s%60;
            m += s/60;
        }
		// For example, 3725 seconds gives m 62, wrapped to 2, and s 5, so the result is 02:05.
		m = m < 60 ? m : (m%60);			
		
		if(m<10){
			tmpm = tmpm + String.valueOf(m);			
		}else{
			tmpm = String.valueOf(m);
		}
		if(s<10){				
			tmps = tmps +  "0" + String.valueOf(s);
		}else{
			tmps = tmps + String.valueOf(s);
		}
		
		time = tmpm + tmps;
		return time;
	}
	
	public static String formatDurationCn(int second){
		
		String tmpm ="";
		int m = 0;
		int s;
		m = second / 60;
        s = second - m * 60;
        if(s>=60)
        {
            s=s%60;
            m += s/60;
        }
		// under one minute only the seconds are shown
		if(m==0){
			// For example, 45 gives 45'' and 7 gives 07''.
			tmpm = m == 0 ? s < 10 ? "0" + String.valueOf(s) : String.valueOf(s) : tmpm ;
			return tmpm + "''";  
		}
		// Whole hours are dropped here: 3605 gives 60 minutes, which wraps to 00'05''.
		m = m < 60 ? m : (m%60);
		String time = null;
		String tmps = "'";
		if(m<10){
			tmpm = m == 0 ? "0" + String.valueOf(m) : m < 10 ? "0" + String.valueOf(m) : String.valueOf(m);
			
		}else{
			tmpm = String.valueOf(m);
			
		}
		if(s<10){				
			tmps = tmps + "0" + String.valueOf(s);
		}else{
			tmps = tmps + String.valueOf(s);
			
		}
		
		// For example, 125 seconds gives 02'05''.
		time = tmpm +  tmps + "''";
		return time;
		
		
	}
}
