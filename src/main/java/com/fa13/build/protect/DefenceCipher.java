/*
 * Scrambles a string into another string in the same charset, and back, with a rolling XOR key
 * built from five two-character tokens. encode puts a fixed marker in front, adds a one-byte
 * checksum at the end and mixes every byte with a shuffled token key. decode does not know the
 * token order, so it tries each of the 120 orders on just the marker prefix until that prefix
 * reads back as the marker. It then carries the changed key on through the remaining bytes.
 */
package com.fa13.build.protect;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DefenceCipher {

    private static String[] TOKENS = new String[] {"l9", "!u", "68", "(*", "KJ"};
    private static String MARKER = "krrx,ff";

    String encode(String text, Charset charset) {
        // The buffer holds the marker, the text and one checksum byte, sized by char counts, so
        // the layout fits only when each char encodes to one byte.
        int resultSize = text.length() + MARKER.length() + 1;
        byte[] result = new byte[resultSize];
        System.arraycopy(MARKER.getBytes(charset), 0, result, 0, MARKER.length());
        System.arraycopy(text.getBytes(charset), 0, result, MARKER.length(), text.length());
        byte[] key = buildKey(charset);
        // The checksum XORs marker and text, everything before the last slot, and must be taken
        // before mix scrambles them.
        result[resultSize - 1] = checksum(result, resultSize);
        mix(result, key);
        return new String(result, charset);
    }

    String decode(String text, Charset charset) {
        int[] indices = identityOrder();
        byte[] infoText = text.getBytes(charset);
        byte[] key;
        byte[] marker;
        // Try every token order until the decoded prefix matches the marker
        do {
            StringBuilder keystring = new StringBuilder();
            for (int index : indices) {
                keystring.append(TOKENS[index]);
            }
            key = keystring.toString().getBytes();
            marker = Arrays.copyOf(infoText, MARKER.length());
            mix(marker, key);
        } while (!new String(marker, charset).equalsIgnoreCase(MARKER) && nextPermutation(indices));
        // The key is left as mixing the 7 marker bytes changed it, so byte j meets the same key
        // state that encode used.
        int j = MARKER.length();
        while (j < infoText.length) {
            key[j % 8] ^= key[(j + 1) % 8];
            infoText[j] ^= key[j % 8];
            j += 1;
        }
        // Drops the marker and the trailing checksum byte; the checksum is not compared.
        return new String(infoText, charset).substring(MARKER.length(), infoText.length - 1);
    }

    private byte[] buildKey(Charset charset) {
        StringBuilder keystring = new StringBuilder();
        List<String> tokenList = Arrays.asList(TOKENS);
        // Arrays.asList is a view over TOKENS, so this shuffle reorders the static array itself;
        // decode copes because it tries every order.
        Collections.shuffle(tokenList);
        for (String token : tokenList) {
            keystring.append(token);
        }
        return keystring.toString().getBytes(charset);
    }

    private byte checksum(byte[] buf, int size) {
        byte result = 0;
        for (int i = 0; i < size - 1; i++) {
            result ^= buf[i];
        }
        return result;
    }

    /**
     * Only key bytes 0–7 take part, and the key is changed in place, so each message needs a fresh
     * key; e.g. at i=7 key[7]^=key[0], and at i=8 the cycle returns to index 0.
     */
    private void mix(byte[] buf, byte[] key) {
        int i = 0;
        while (i < buf.length) {
            key[i % 8] ^= key[(i + 1) % 8];
            buf[i] ^= key[i % 8];
            i += 1;
        }
    }

    private int[] identityOrder() {
        int[] order = new int[TOKENS.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        return order;
    }

    /**
     * Steps the array to its next lexicographic order in place and returns false once it is fully
     * descending; e.g. [0,1,2,3,4] becomes [0,1,2,4,3] by swapping pivot 3 with 4 and reversing
     * the one-element suffix.
     */
    private boolean nextPermutation(int[] array) {
        // Find longest non-increasing suffix
        int i = array.length - 1;
        while (i > 0 && array[i - 1] >= array[i])
            i--;
        // Now i is the head index of the suffix
        if (i <= 0)
            return false;
        // Find rightmost element that exceeds the head of the suffix
        int j = array.length - 1;
        while (array[j] <= array[i - 1])
            j--;
        // Now the value array[j] will become the new pivot
        // Assertion: j >= i
        int temp = array[i - 1];
        array[i - 1] = array[j];
        array[j] = temp;
        // Reverse the suffix
        j = array.length - 1;
        while (i < j) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
            i++;
            j--;
        }
        return true;
    }
}
