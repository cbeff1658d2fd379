/*
 * Stand-in for the ADC download service's DownloadActivityInternal, written from the project's
 * callers: gives the service's views the running DownloadActivity.
 */
package com.renmelor;

public class DownloadActivityInternal {

	static DownloadActivity mainActivity;

	public static DownloadActivity getMainActivity() {
		return mainActivity;
	}
}
