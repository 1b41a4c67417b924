/*
 * Reads and writes a single device id under a fixed preference key, encrypting it with one fixed
 * cipher key.
 */
package app.support;

import android.content.Context;

import androidx.annotation.Nullable;

public final class DeviceIdStore extends EncryptedPrefs
{
	public DeviceIdStore(Context context)
	{
		super(context);
	}

	@Nullable
	public String getDeviceId()
	{
		return getDecrypted("ypd.device.id", null, "CIPHER_KEY_PLACEHOLDER");
	}

	public void setDeviceId(String id)
	{
		putEncrypted("ypd.device.id", id, "CIPHER_KEY_PLACEHOLDER");
	}
}
