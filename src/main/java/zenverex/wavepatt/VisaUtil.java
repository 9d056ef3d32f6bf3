/*
 * Static front for native VISA calls through one lazily made instance, whose constructor loads the
 * native library. scanDevices fills a map from display names to addresses, and getDeviceAddr and
 * sendCommandTo look names up, rescanning once on a miss. getInstance returns null until a scan
 * has run.
 */
package zenverex.wavepatt;

import java.util.HashMap;

import zenverex.util.JNIUtil;

public class VisaUtil {
	private static VisaUtil	singleton  = null;
	/**
	 * Keyed by "address prefix: name"; entries from earlier scans stay in the map.
	 */
	private static HashMap<String, String>		name2AddrMap  = new HashMap<String, String>();
	private VisaUtil () {
		JNIUtil.JNIinit("wp_visa");
	}
	
	public static VisaUtil getInstance () {
		return singleton;
	}
	
	public static String getDeviceAddr (String deviceName) throws VisaException {
		String		addr = name2AddrMap.get(deviceName);
		if (addr == null) {
			scanDevices();
			addr = name2AddrMap.get(deviceName);
			if (addr == null) {
				throw new VisaException("Device " + deviceName + " not available");
			}
		}
		return addr;
	}
	
	public static String sendCommandTo (String deviceName, String command) throws VisaException {
		// The address comes first: looking it up scans, which makes singleton, if no scan ran yet.
		String addr = getDeviceAddr (deviceName);
		return singleton.sendCommand(addr, command);
	}
	
	public static String[] scanDevices () throws VisaException {
		if (singleton == null) {
			singleton = new VisaUtil();
		}
		// The native scan fills at most 20 slots, and the first null slot ends the list.
		String[]	addrs = new String[20];
		String[]	names = new String[20];
		
		String	error = singleton.scan(addrs, names);
		int n = 0;
		for (; n < addrs.length; n++) {
			if (addrs[n] == null) {
				break;
			}
		}
		// The count is checked before the error, so zero devices reports "not found" even when
		// scan returned an error.
		if (n == 0) {
			throw new VisaException("No VISA device is found");
		}
		if (error != null) {
			System.out.println("[VISA] scan error " + error);
			throw new VisaException(error);
		}
		System.out.println("[VISA] found " + n + " devices");
		// key devices by their display names
		String[]		uiNames = getUINames(names, addrs, n);
		for (int i = 0; i < n; i++) {
			name2AddrMap.put(uiNames[i], addrs[i]);
		}
		return uiNames;
	}
	
	/**
	 * The address is cut at its first colon when that colon is not the first character. Example:
	 * address "GPIB0::5" with name "Gen" gives "GPIB0: Gen".
	 */
	private static String[] getUINames (String[] names, String[] addrs, int n) {
		String[]	result = new String[n];
		for (int i = 0; i < n; i++) {
			String name_ = names[i];
			String addr_ = addrs[i];
			int index = addr_.indexOf(":");
			if (index > 0) {
				addr_ = addr_.substring(0, index);
			}
			result[i] = addr_ + ": " + name_;
		}
		return result;
	}
	
	public native String sendCommand (String address, String command);

	public native String sendWave (boolean pattern, String address, float[] samples, String name, boolean paramOnly, String freq, String ampl, 
			String offset,
			long viHandle);

	public native String scan (String[] addrs, String[] names);
	
	public native String readSTB (String address, String[] errors, long viHandle);
	
	public native long findDefaultRM ();
	
	public native long findViHandle (long resourceManagerHandle, String address);
	
	public native long closeHandle (long resourceManagerHandle, long handle);
}
