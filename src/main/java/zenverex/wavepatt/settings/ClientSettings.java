/*
 * Holds two integer settings and one string setting in parallel arrays whose slots are named by
 * index constants, and mirrors them in the preferences node managed by Util.
 * getSettingsFromPreferences either fills the arrays from that node or, on first use, seeds the
 * node from the built-in values. Each setter writes the node before the in-memory slot, and main
 * loads and prints everything.
 */
package zenverex.wavepatt.settings;

public class ClientSettings 
{
	public static boolean debug = false;

	/**
	 * Key names pair with ivalues and svalues by position, so the index constants must stay in
	 * step with both arrays.
	 */
	static final String[] KEYS_DWORD = {"DefaultLength", "DefaultSegmentLength"};
	static final String[] KEYS_STRING = {"LastPath"};
	static final int DEFAULT_LENGTH = 0; 
	static final int DEFAULT_SEGMENT_LENGTH = 1; 
	static final int LAST_PATH = 0; 

	/**
	 * Built-in values, used until getSettingsFromPreferences replaces them with stored ones.
	 */
	int[] ivalues = {16000,2000};
	String[] svalues = {System.getProperty("user.home")};

	public int defaultLength()
	{
		return ivalues[DEFAULT_LENGTH];
	}
	public int defaultSegmentLength()
	{
		return ivalues[DEFAULT_SEGMENT_LENGTH];
	}
	public String lastPath()
	{
		return svalues[LAST_PATH];
	}

	public void lastPath(String lastPath_)
	{
		Util.setSettingsInPreferences(KEYS_STRING[LAST_PATH], lastPath_);
		svalues[LAST_PATH] = lastPath_;
	}

	public void defaultLength(int len_)
	{
		// Non-positive lengths are ignored. Larger ones are capped at 0x40000, so 300000 is stored
		// as 262144.
		if(len_<=0) return;
		final int MAX = 0x40000;
		if(len_>MAX) len_ = MAX;
		Util.setSettingsInPreferences(KEYS_DWORD[DEFAULT_LENGTH], len_);
		ivalues[DEFAULT_LENGTH] = len_;
	}
	public void defaultSegmentLength(int len_)
	{
		if(len_<=0) return;
		final int MAX = 0x40000;
		if(len_>MAX) len_ = MAX;
		Util.setSettingsInPreferences(KEYS_DWORD[DEFAULT_SEGMENT_LENGTH], len_);
		ivalues[DEFAULT_SEGMENT_LENGTH] = len_;
	}

	public void getSettingsFromPreferences()
	{
		Util.getSettingsFromPreferences(null, null, KEYS_DWORD, ivalues, KEYS_STRING, svalues);
	}

	public String info()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("-- Integer Settings:\n");
		for(int i=0;i<ivalues.length;i++)
			sb.append("   "+KEYS_DWORD[i]+": "+ivalues[i]+"\n");
		sb.append("-- String Settings:\n");
		for(int i=0;i<svalues.length;i++)
			sb.append("   "+KEYS_STRING[i]+": "+svalues[i]+"\n");
		return "Client Settings:\n"+sb;
	}

	public static void main(String[] args)
	{
		ClientSettings cs = new ClientSettings();
		cs.getSettingsFromPreferences();
		System.out.println(cs.info());
	}
}
