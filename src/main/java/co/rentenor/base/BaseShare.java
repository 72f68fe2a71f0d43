/*
 * Keeps mutable static debug flags, a numeric log threshold and a MAC string shared across the
 * app.
 */
package co.rentenor.base;

public class BaseShare {

	public static boolean debugMode = true;
	public static boolean isVerboseLevel() {
		return (logLevel <= 2);
	}
	/**
	 * Also true at logLevel 3, one cutoff wider than the verbose check.
	 */
	public static boolean isDebugLevel() {
		return (logLevel <= 3);
	}
	public static int logLevel = 2; //Log.VERBOSE;
	
	public static boolean debugEventMode = false;
	
	public static String localMac;


}
