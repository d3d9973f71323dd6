/*
 * Hashes text to a fixed-width hex string: the 16-byte digest always gives 32 characters.
 */
package net.prilalio.posonline4s.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils
{
	/** Lower-case hex MD5 of the UTF-8 bytes of s. */
	public static String MD5Encode(String s)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
	}
}
