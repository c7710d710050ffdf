/*
 * Defines the option names used to register and read the three command-line arguments; each
 * option's description equals its name.
 */
package com.jalrenia.main;

public class CommonConstants {
	public static final String DELIMITER = "delimiter";
	public static final String DELIMITER_DESC = "delimiter";
	
	public static final String OUT_PATH = "out_path";
	public static final String OUT_PATH_DESC = "out_path";
	
	public static final String IN_PATH = "in_path";
	public static final String IN_PATH_DESC = "in_path";
	
	
	
}
