package com.bokecc.base64;

/**
 * Standard alphabet with '=' padding. encode never emits line breaks; decode skips spaces, tabs,
 * CR and LF.
 */
public final class Base64 {
    private static final int BYTE_BITS = 8;
    private static final int HALF_GROUP_BITS = 16;
    private static final int GROUP_BITS = 24;
    private static final int ASCII_LIMIT = 128;
    private static final int QUAD_LENGTH = 4;
    private static final int ALPHABET_LENGTH = 64;
    private static final int NEGATIVE_BYTE_MASK = -128;
    private static char PAD_CHAR = '=';
    /**
     * Indexed by char value. Entries outside the alphabet stay -1, which isBase64Char relies on.
     */
    static private byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

    static {
        for (int i = 0; i < ASCII_LIMIT; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    static private char[] ENCODE_TABLE = new char[ALPHABET_LENGTH];

    static {
        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 26, j = 0; i <= 51; i++, j++) {
            ENCODE_TABLE[i] = (char) ('a' + j);
        }

        for (int i = 52, j = 0; i <= 61; i++, j++) {
            ENCODE_TABLE[i] = (char) ('0' + j);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isPadChar(char c) {
        return (c == PAD_CHAR);
    }

    private static boolean isBase64Char(char c) {
        // The range test must come first, because a char of 128 or more would index past
        // DECODE_TABLE.
        return ((c < ASCII_LIMIT) && (DECODE_TABLE[c] != -1));
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        int dataBits = data.length * BYTE_BITS;
        if (dataBits == 0) {
            return "";
        }

        // Count number of groups
        int groupCount = dataBits / GROUP_BITS;
        // Input is whole bytes, so the leftover is 0, 8 or 16 bits; 5 bytes give one group and 16
        // leftover bits.
        int bitsOrderUnit = dataBits % GROUP_BITS;

        // Base64 characters in output
        int charCount;
        if (bitsOrderUnit != 0) { // Add extra group for leftover bits
            // Output length is always a multiple of four; 5 bytes give 8 chars, ending in one '='.
            charCount = (groupCount + 1) * 4;
        } else {
            charCount = groupCount * 4;
        }

        char[] out = new char[charCount];

        int dataIndex = 0;
        int encodedIndex = 0;
        for (int i = 0; i < groupCount; i++) {
            byte byte0 = data[dataIndex++];
            byte byte1 = data[dataIndex++];
            byte byte2 = data[dataIndex++];

            byte b0 = (byte) (byte0 & 3);
            byte b1 = (byte) (byte1 & 0xf);
            // Java's >> copies the sign bit, so for negative bytes the XOR clears those copies.
            // For example, 0x80 >> 2 yields 0x20.
            byte b2 = (byte) (byte0 & NEGATIVE_BYTE_MASK) == 0 ? (byte) (byte0 >> 2)
                    : (byte) (byte0 >> 2 ^ 0xc0);
            byte b3 = (byte) (byte1 & NEGATIVE_BYTE_MASK) == 0 ? (byte) (byte1 >> 4)
                    : (byte) (byte1 >> 4 ^ 0xf0);
            byte b4 = (byte) (byte2 & NEGATIVE_BYTE_MASK) == 0 ? (byte) (byte2 >> 6)
                    : (byte) (byte2 >> 6 ^ 0xfc);

            out[encodedIndex++] = ENCODE_TABLE[b2];
            // Joins the low 2 bits of byte0 with the high 4 bits of byte1.
            out[encodedIndex++] = ENCODE_TABLE[b3 | (b0 << 4)];
            out[encodedIndex++] = ENCODE_TABLE[(b1 << 2) | b4];
            // The low 6 bits of byte2 need no sign handling.
            out[encodedIndex++] = ENCODE_TABLE[byte2 & 0x3f];
        }

        switch (bitsOrderUnit) {
            // One byte left: two chars plus '=='. The second char carries only byte0's low 2 bits,
            // shifted up.
            case BYTE_BITS: {
                byte byte0 = data[dataIndex++];

                byte b0 = (byte) (byte0 & 3);
                byte b1 = (byte) (byte0 & NEGATIVE_BYTE_MASK) == 0 ? (byte) (byte0 >> 2) : (byte) (byte0 >> 2 ^ 0xc0);

                out[encodedIndex++] = ENCODE_TABLE[b1];
                out[encodedIndex++] = ENCODE_TABLE[(b0 << 4)];
                out[encodedIndex++] = PAD_CHAR;
                out[encodedIndex++] = PAD_CHAR;
                break;
            }

            // Two bytes left: three chars plus a single '='.
            case HALF_GROUP_BITS: {
                byte byte0 = data[dataIndex++];
                byte byte1 = data[dataIndex++];

                byte b0 = (byte) (byte1 & 0xf);
                byte b1 = (byte) (byte0 & 3);
                byte b2 = (byte) (byte0 & NEGATIVE_BYTE_MASK) == 0 ? (byte) (byte0 >> 2) : (byte) (byte0 >> 2 ^ 0xc0);
                byte b3 = (byte) (byte1 & NEGATIVE_BYTE_MASK) == 0 ? (byte) (byte1 >> 4) : (byte) (byte1 >> 4 ^ 0xf0);
                out[encodedIndex++] = ENCODE_TABLE[b2];
                out[encodedIndex++] = ENCODE_TABLE[b3 | (b1 << 4)];
                out[encodedIndex++] = ENCODE_TABLE[(b0 << 2)];
                out[encodedIndex++] = PAD_CHAR;
                break;
            }
        }

        // Return String
        return new String(out);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        // synPack compacts this new array in place, so the String passed in is not touched.
        char[] base64Array = encoded.toCharArray();

        // Move all non-whitespace characters to the front and count them
        int length = synPack(base64Array);

        // Check our length after pack method has removed whitespace
        if ((length % 4) != 0) {
            return null;// should be divisible by four
        }

        int groupableLength = length / QUAD_LENGTH;

        // Input that is empty, or only whitespace, decodes to an empty array.
        if (groupableLength == 0) {
            return new byte[0];
        }

        // All groups but the last, which may hold padding and is handled separately.
        int groupCount = groupableLength - 1;

        // Every full group is checked before any decoding, so bad input returns null with no
        // partial result.
        for (int i = 0; i < groupCount; i++) {

            if (!isBase64Char(base64Array[i * 4]) ||
                    !isBase64Char(base64Array[i * 4 + 1]) ||
                    !isBase64Char(base64Array[i * 4 + 2]) ||
                    !isBase64Char(base64Array[i * 4 + 3])) {
                return null;
            }
        }

        // Sized for unpadded input; it is shrunk below when the last group ends in '='.
        byte[] data = new byte[groupableLength * 3];

        int dataIndex = 0;
        int encodedIndex = 0;

        for (int i = 0; i < groupCount; i++) {
            char char0 = base64Array[encodedIndex++];
            char char1 = base64Array[encodedIndex++];
            char char2 = base64Array[encodedIndex++];
            char char3 = base64Array[encodedIndex++];

            byte b0 = DECODE_TABLE[char0];
            byte b1 = DECODE_TABLE[char1];
            byte b2 = DECODE_TABLE[char2];
            byte b3 = DECODE_TABLE[char3];

            // DECODE_TABLE values here are 0..63, so these shifts need no sign masking.
            data[dataIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            data[dataIndex++] = (byte) ((b1 & 0xf) << 4 | (b2 >> 2) & 0xf);
            data[dataIndex++] = (byte) ((b2 << 6) | b3);
        }

        char char0 = base64Array[encodedIndex++];
        char char1 = base64Array[encodedIndex++];

        // The first two chars of the last group may never be padding.
        if (!isBase64Char(char0) ||
                !isBase64Char(char1)) {
            return null;
        }

        byte b0 = DECODE_TABLE[char0];
        byte b1 = DECODE_TABLE[char1];

        char0 = base64Array[encodedIndex++];
        char1 = base64Array[encodedIndex++];

        if (isBase64Char(char0) && isBase64Char(char1)) {
            byte b2 = DECODE_TABLE[char0];
            byte b3 = DECODE_TABLE[char1];

            data[dataIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            data[dataIndex++] = (byte) ((b1 & 15) << 4 | (b2 >> 2) & 15);
            data[dataIndex++] = (byte) (b3 | (b2 << 6));
        } else if (isPadChar(char0) && isPadChar(char1)) {

            // With '==' only one byte remains, so the low 4 bits of the second char must be zero;
            // 'AB==' is rejected because B is 1.
            if ((b1 & 0xf) != 0) {
                return null;
            }

            // Trims to groupCount * 3 + 1 bytes; 8 chars ending in '==' give 4 bytes.
            byte[] tmp = new byte[groupCount * 3 + 1];
            System.arraycopy(data, 0, tmp, 0, groupCount * 3);
            data = tmp;
            data[dataIndex] = (byte) ((b0 << 2) | (b1 >> 4));
        } else if (!isPadChar(char0) && isPadChar(char1)) {
            byte b2 = DECODE_TABLE[char0];
            // With one '=', the third char's low 2 bits must be zero.
            if ((b2 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[groupCount * 3 + 2];
            System.arraycopy(data, 0, tmp, 0, groupCount * 3);
            data = tmp;
            data[dataIndex++] = (byte) ((b0 << 2) | (b1 >> 4));
            data[dataIndex] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf));
        } else {
            return null;
        }
        return data;
    }

    /**
     * Returns how many chars were kept. Entries past that count are stale and must be ignored.
     */
    private static int synPack(char[] array) {

        if (array == null) {
            return 0;
        }
        int size = array.length;
        int count = 0;
        for (int i = 0; i < size; i++) {
            if (!isWhiteSpace(array[i])) {
                array[count] = array[i];
                count++;
            }
        }

        return count;
    }

    private static boolean isWhiteSpace(char c) {
        // Only these four chars count as whitespace; anything else is kept and can fail the base64
        // check.
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }
}
