/*
 * Pins the layout of the raw defence block, and checks the encoded block's size and that its text
 * is hidden. Both tests use the name "AB" and compare against live system properties, so the
 * expected values follow the machine running them.
 */
package com.fa13.build.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ProtectionUtilsTest {
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	@Test
	public void rawBlockStartsWithSystemPropertiesAndEndsWithPartsAndNameChecksum() {
		String raw = ProtectionUtils.getRawDefenceData("AB", CHARSET, "p1", "p2");
		String properties = System.getProperty("os.name") + "|" + System.getProperty("os.version") + "|"
				+ System.getProperty("user.home") + "|" + System.getProperty("user.language") + "|";
		assertTrue(raw, raw.startsWith(properties));
		// The trailing 3 is the value expected after the parts for the name "AB".
		assertTrue(raw, raw.endsWith("|p1|p2|3|"));
	}

	@Test
	public void encodedBlockHoldsMarkerTextAndChecksumButNotTheRawText() {
		String raw = ProtectionUtils.getRawDefenceData("AB", CHARSET, "team42", "secret");
		byte[] encoded = ProtectionUtils.getDefenceData("AB", CHARSET, "team42", "secret");
		// Eight bytes beyond the raw text's length.
		assertEquals(raw.length() + 7 + 1, encoded.length);
		String encodedText = new String(encoded, CHARSET);
		assertFalse(encodedText.contains("|team42|secret|3|"));
		assertFalse(encodedText.contains(System.getProperty("os.name")));
	}
}
