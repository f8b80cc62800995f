/*
 * Holds one DES encryption cipher built from the key string and reuses it on every encrypt call,
 * returning the ciphertext as hex.
 */
package cn.sellelia.gzzs.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES/ECB/PKCS5Padding under the first 8 bytes of a key string; output as lowercase hex. */
public class DES {
	private Cipher cipher;

	public DES(String key) throws Exception {
		// DESKeySpec 只取前 8 个字节
		cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// A key shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
	}

	/** 加密 UTF-8 文本，返回小写十六进制 */
	public String encrypt(String text) throws Exception {
		// PKCS5 padding rounds up to whole 8-byte blocks: 5 input bytes give 8 (16 hex chars), and
		// 8 input bytes give 16 (32 hex chars).
		byte[] d = cipher.doFinal(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
