/*
 * Stand-in for the ADC download service's IDownloadActivity, written from the project's callers:
 * the host activity that the service hands the game's start to when it is done.
 */
package com.renmelor;

public interface IDownloadActivity {

	/**
	 * @param path the folder that holds the service's files
	 * @param code the code the service's screen ended with
	 */
	void onResult(String path, int code);
}
