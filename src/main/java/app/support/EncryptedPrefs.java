/*
 * Keeps string values in the shared preferences returned by PrefsProvider, encrypting them with
 * AesCipher on write and decrypting them on read. Subclasses pick the preference key and cipher
 * key for each value.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Base class for accessing encrypted shared preference values.
 */
abstract public class EncryptedPrefs
{
	public final Context context;

	public EncryptedPrefs(Context context)
	{
		this.context = context;
	}

	public final String getDecrypted(String key, String defaultValue, String cipherKey)
	{
		String result = defaultValue;
		SharedPreferences prefs = PrefsProvider.getPrefs(context);
		if (prefs != null)
		{
			String str = prefs.getString(key, defaultValue);
			// If the stored string is empty or equals the default, decryption is skipped and the
			// default is returned.
			if (!TextUtils.isEmpty(str) && !TextUtils.equals(str, defaultValue))
			{
				AesCipher encoder = new AesCipher();
				String decrypted = encoder.decrypt(str, cipherKey, "AES/CBC/PKCS7Padding");
				// When decrypt gives null, the default is kept rather than the stored ciphertext.
				if (decrypted != null)
					result = decrypted;
			}
		}
		return result;
	}

	public void remove(String key)
	{
		SharedPreferences prefs = PrefsProvider.getPrefs(context);
		if (prefs != null)
		{
			if (prefs.contains(key))
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.apply();
			}
		}
	}

	public void putString(String key, String value)
	{
		SharedPreferences prefs = PrefsProvider.getPrefs(context);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.apply();
		}
	}

	public final void putEncrypted(String key, String value, String cipherKey)
	{
		// A null or empty value deletes the key instead of storing an encrypted empty string.
		if (TextUtils.isEmpty(value))
			remove(key);
		else
		{
			AesCipher encoder = new AesCipher();
			String encrypted = encoder.encrypt(value, cipherKey);
			// If encryption gives null, the old entry is removed so no stale value stays readable.
			if (encrypted == null)
				remove(key);
			else
				putString(key, encrypted);
		}
	}
}
