/*
 * Reads and writes settings in the system preferences node for the package of ClientSettings. The
 * loader walks three key/value array pairs (boolean, int, string), skips any pair that is null or
 * has unequal lengths, and updates the value arrays in place for the caller. Each setter writes
 * one key.
 */
package zenverex.wavepatt.settings;

import java.util.prefs.Preferences;

public class Util {

	/**
	 * Sentinel passed as the default to get. The == test spots an absent key because get then
	 * hands back this same object, so a stored string with equal text still counts as present.
	 */
	final static String DEFAULT_VALUE = "fha;dfh;asdjfh";

	// For each key: if it is not yet stored, store the current value; otherwise read the stored value.
	static void getSettingsFromPreferences( String[] bk, boolean[] bv, String[] ik, int[] iv, String[] sk, String[] sv )
	{
		Preferences local_ = Preferences.systemNodeForPackage( ClientSettings.class );

		if(bv!=null&&bk!=null&&bv.length==bk.length)
			for(int i=0;i<bv.length;i++)
			if(local_.get( bk[i], DEFAULT_VALUE ) == DEFAULT_VALUE)
				local_.putBoolean(bk[i], bv[i]);
			else
				bv[i] = local_.getBoolean( bk[i], bv[i] );

		if(iv!=null&&ik!=null&&iv.length==ik.length)
			for(int i=0;i<iv.length;i++)
			if(local_.get( ik[i], DEFAULT_VALUE ) == DEFAULT_VALUE)
				local_.putInt(ik[i], iv[i]);
			else
				iv[i] = local_.getInt( ik[i], iv[i] );

		if(sv!=null&&sk!=null&&sv.length==sk.length)
			for(int i=0;i<sv.length;i++)
			if(local_.get( sk[i], DEFAULT_VALUE ) == DEFAULT_VALUE)
				local_.put(sk[i], sv[i]);
			else
				sv[i] = local_.get( sk[i], sv[i] );
	}

	static void setSettingsInPreferences( String name_, String value_ )
	{
		Preferences local_ = Preferences.systemNodeForPackage( ClientSettings.class );

		local_.put( name_, value_ );
	}
	static void setSettingsInPreferences( String name_, int value_ )
	{
		Preferences local_ = Preferences.systemNodeForPackage( ClientSettings.class );

		local_.putInt( name_, value_ );
	}
}
