package hr.cymetra.aliasparty.helpers;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request for the server with AES in CBC mode, using the key and IV that the server
 * shares with the app.
 */
public class ApiCrypter {

	private static final String KEY = "c7Mq2vRw9LpX4tZe";
	private static final String IV  = "h3Nd8sKf1YbQ6uWj";

	private final SecretKeySpec keyspec;
	private final IvParameterSpec ivspec;

	public ApiCrypter() {
		keyspec = new SecretKeySpec(KEY.getBytes(), "AES");
		ivspec = new IvParameterSpec(IV.getBytes());
	}

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	/**
	 * Two lower-case hex digits a byte, in order.
	 */
	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
