/*
 * Returns fixed build settings from static methods: two hosts and several keys and ids as constant
 * strings. The auth, television, smode and loader flags are all false, so every path guarded by
 * them stays off.
 */
package compile;

/**
 * Build settings of this app. The MAM and analysis hosts point at the stand-in MAM server on this
 * machine (stubs/mam/MamServer.java, port 8731).
 */
public final class Properties {

	public static String mamHost() {
		return "http://127.0.0.1:8731";
	}

	public static String analysisHost() {
		return "http://127.0.0.1:8731";
	}

	public static String cloudKey() {
		return "local-app-key";
	}

	public static String sandbox() {
		return "";
	}

	public static boolean auth() {
		return false;
	}

	public static boolean television() {
		return false;
	}

	public static boolean smode() {
		return false;
	}

	public static boolean loader() {
		return false;
	}

	public static String loaderVer() {
		return "";
	}

	public static String appId() {
		return "A1000000000001";
	}

	public static String descriptor() {
		return "sdk";
	}

	public static long cloudStamp() {
		return 1734307200000L;
	}
}
