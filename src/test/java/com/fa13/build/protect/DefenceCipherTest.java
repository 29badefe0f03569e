/*
 * Checks that DefenceCipher.decode turns the encoded defence bytes, read as text, back into the
 * raw block built from the same name and parts.
 */
package com.fa13.build.protect;

import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DefenceCipherTest {
    private static final Charset CHARSET = StandardCharsets.ISO_8859_1;

    @Test
    public void decodeGivesBackTheRawDefenceData() {
        // ISO-8859-1 maps each byte to one char.
        String encoded = new String(ProtectionUtils.getDefenceData("myapp", CHARSET, "team42", "pass"), CHARSET);
        assertEquals(ProtectionUtils.getRawDefenceData("myapp", CHARSET, "team42", "pass"),
                new DefenceCipher().decode(encoded, CHARSET));
    }
}
