/*
 * Checks that bytes encrypted with a password decrypt, with the same password, back to the
 * identical bytes.
 */
package util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PTPkcs5UtilTest {

	@Test
	public void encryptThenDecrypt() throws Exception {
		// Non-ASCII characters make the round trip cover multi-byte UTF-8 sequences.
		byte[] data = "개인정보 800101-1234567".getBytes("UTF-8");
		assertArrayEquals(data, PTPkcs5Util.decrypt(PTPkcs5Util.encrypt(data, "password1"), "password1"));
	}
}
