/*
 * Round-trips text through DES.encodeWithBase64 and decodeWithBase64. The right key gives the text
 * back, and so does a key that matches only in its first 8 bytes. A wrong key gives something
 * else, and input that is not Base64 gives null.
 */
package com.veldalin.android.fw.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DESTest {

	private static String roundTrip(String text, String key, String decodeKey) {
		String decoded = DES.decodeWithBase64(DES.encodeWithBase64(text, key).getBytes(), decodeKey);
		// Decoded text can carry NUL padding, so it is stripped before comparing. "12345678" fills
		// exactly one 8-byte block.
		return decoded == null ? null : decoded.replace("\0", "");
	}

	@Test
	public void onlyTheRightKeyDecodes() {
		String json = "{\"name\":\"小星星\"}";
		assertEquals(json, roundTrip(json, "songs-key", "songs-key"));
		assertEquals("12345678", roundTrip("12345678", "songs-key", "songs-key"));
		// Only the key's first 8 bytes count.
		assertEquals(json, roundTrip(json, "songs-key", "songs-keZZZ"));
		assertNotEquals(json, roundTrip(json, "songs-key", "wrong-key"));
		assertNull(DES.decodeWithBase64("not base64 %%".getBytes(), "songs-key"));
	}
}
