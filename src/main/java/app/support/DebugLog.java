package app.support;

import android.util.Log;

/**
 * Logging class for debug and info level logging when enabled.
 */
public abstract class DebugLog
{
	public static boolean logEnabled = false;
	public static boolean debugEnabled = false;

	public static void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public static boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	public static void logInfo(String tag, String msg)
	{
		if (logEnabled)
			writeChunked(tag, msg, null);
	}

	public static void logInfoThrowable(String tag, String msg, Throwable tr)
	{
		if (logEnabled)
			writeChunked(tag, msg, tr);
	}

	public static void logException(Throwable tr)
	{
		if (debugEnabled && logEnabled && tr != null)
			Log.e("YPD.Exception", "", tr);
	}

	public static void logDebug(String tag, String msg)
	{
		if (debugEnabled)
			writeChunked(tag, msg, null);
	}

	public static void logDebugThrowable(String tag, String msg, Throwable tr)
	{
		if (debugEnabled)
			writeChunked(tag, msg, tr);
	}

	public static void writeChunked(String tag, String msg, Throwable tr)
	{
		try
		{
			if (msg != null)
			{
				byte[] bytes = msg.getBytes();
				// Log.i output is truncated near 4000 bytes, so longer messages are split into
				// several entries.
				final int maxSize = 4000;
				int length = bytes.length;
				if (length <= maxSize)
					Log.i(tag, msg, tr);
				else
				{
					int start = 0;
					// The loop stops once no more than 4000 bytes remain, and the tail is logged
					// in a single call afterwards.
					while (start < length - maxSize)
					{
						int end = findLineBreak(bytes, start);
						Log.i(tag, new String(bytes, start, end - start), tr);
						// A chunk shorter than 4000 bytes ended on a line feed, so that line feed
						// is skipped. A full-length chunk had no line feed, so the next chunk
						// starts at its end byte.
						if (end - start < maxSize)
							start = end + 1;
						else
							start = end;
					}
					if (length > start)
					{
						final String part = new String(bytes, start, length - start);
						Log.i(tag, part, tr);
					}
				}
			}
			else
				Log.i(tag, null, tr);
		}
		catch (Exception ignored)
		{
			// This only writes when both the debug and the log flags are on, so failures are
			// otherwise silent.
			logException(ignored);
		}
	}

	/**
	 * Finds the last line feed within 4000 bytes after the start position.
	 * @param arr A byte array.
	 * @param start The start position.
	 * @return The position of that line feed, or the end of the range if there is none.
	 */
	public static int findLineBreak(byte[] arr, int start)
	{
		// With start 0 and a length of 9000, end is 4000 and the scan covers indexes 4000 down to
		// 1. The end index is clamped to the last byte of the array.
		int result = -1, end = Math.min(start + 4000, arr.length - 1),
				lowerBound = end - 4000;
		for (int index = end; index > lowerBound; --index)
		{
			if (arr[index] == 0xA)
			{
				result = index;
				break;
			}
		}

		if (result < 0)
			result = end;

		return result;
	}
}
