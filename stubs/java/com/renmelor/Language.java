/*
 * Stand-in for the ADC download service's Language (the texts of its screens), written from the
 * project's callers: the texts that UnSupportedDeviceView shows, in English.
 */
package com.renmelor;

public class Language {

	public static String getString(int id) {
		switch (id) {
		case 6:
			return "OK";
		case 27:
			return "Device not supported";
		case 28:
			return "The download service does not support this device. The game starts with the files it already has.";
		default:
			return "";
		}
	}
}
