/*
 * Converts between bytes and Base64 text using two lookup tables built once in the static
 * initializer. ENCODE_TABLE maps a 6-bit value to its char, and DECODE_TABLE maps a char code back
 * to its value or -1. encode packs each 3 bytes into four 6-bit indexes and pads a 1- or 2-byte
 * tail with '='. decode removes whitespace from a copy of the input, then turns each 4-char group
 * back into 3 bytes. Padding is handled only in the last group, and any malformed input returns
 * null.
 */
package com.welbevo.smart.pay.util;

/**
 * Standard Base64 alphabet with '=' padding and no line breaks. A null input gives null output.
 */
public final class Base64 {

    private static final int DECODE_TABLE_SIZE = 128;
    private static final int BASE64_ALPHABET_SIZE = 64;
    private static final int BITS_PER_GROUP = 24;
    private static final int BITS_PER_BYTE = 8;
    private static final int TWO_BYTE_BITS = 16;
    private static final int CHARS_PER_GROUP = 4;
    /**
     * As an int this equals 0xFFFFFF80, the mask written out literally elsewhere; a non-zero
     * result means the byte was negative.
     */
    private static final int SIGN_BIT_MASK = -128;
    private static char PAD_CHAR = '=';

    /**
     * Indexed by char code; each entry is that char's 6-bit value or -1.
     */
    private static byte DECODE_TABLE[];
    /**
     * Indexed by 6-bit value 0..63; it is the exact inverse of DECODE_TABLE for the 64 alphabet
     * chars.
     */
    private static char ENCODE_TABLE[];

    static {
        // Chars not assigned below stay -1, which isValidChar treats as invalid. Only chars below
        // 128 can be looked up.
        DECODE_TABLE = new byte[DECODE_TABLE_SIZE];
        ENCODE_TABLE = new char[BASE64_ALPHABET_SIZE];

        for (int i = 0; i < DECODE_TABLE_SIZE; i++) {
            DECODE_TABLE[i] = -1;
        }

        // Maps 'A'..'Z' to 0..25, 'a'..'z' to 26..51 and '0'..'9' to 52..61.
        for (int ch = 'Z'; ch >= 'A'; ch--) {
            // Subtracting 65, the code of 'A', gives the offset, so 'C' maps to 2.
            DECODE_TABLE[ch] = (byte) (ch - 65);
        }

        for (int ch = 'z'; ch >= 'a'; ch--) {
            // 'b' is 98, so it maps to 98 - 97 + 26 = 27.
            DECODE_TABLE[ch] = (byte) (ch - 97 + 26);
        }

        for (int ch = '9'; ch >= 48; ch--) {
            // 48 is the code of '0', so '7' (55) maps to 55 - 48 + 52 = 59.
            DECODE_TABLE[ch] = (byte) (ch - 48 + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        int pos;
        // Fills the same three ranges in the forward direction, so encoding and decoding agree
        // char for char.
        for (pos = 0; pos <= 25; pos++) {
            ENCODE_TABLE[pos] = (char) (65 + pos);
        }

        int offset = 0;
        for (pos = 26; pos <= 51; pos++, offset++) {
            ENCODE_TABLE[pos] = (char) (97 + offset);
        }

        offset = 0;
        for (pos = 52; pos <= 61; pos++, offset++) {
            ENCODE_TABLE[pos] = (char) (48 + offset);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isPadding(char c) {
        return c == PAD_CHAR;
    }

    private static boolean isValidChar(char c) {
        // The range check must come first so that a char of 128 or above never indexes past the
        // table.
        return c < DECODE_TABLE_SIZE && DECODE_TABLE[c] != -1;
    }

    public static String encode(byte raw[]) {
        if (raw == null) {
            return null;
        }

        int totalBits = raw.length * BITS_PER_BYTE;
        if (totalBits == 0) {
            return "";
        }

        // Every 3 bytes give 4 chars, and a leftover 1 or 2 bytes still takes a full 4-char group.
        // Example: 5 bytes are 40 bits, which is 1 full group with 16 bits left, so the output is
        // 8 chars.
        int remainderBits = totalBits % BITS_PER_GROUP;
        int groupCount = totalBits / BITS_PER_GROUP;
        char result[] = new char[(remainderBits == 0 ? groupCount : groupCount + 1) * CHARS_PER_GROUP];

        int group = 0;
        int rawIndex = 0;
        int outIndex = 0;
        for (; group < groupCount; group++) {
            // Array reads widen each byte to a signed int, so 0x80 and above become negative,
            // which the shifts below must correct.
            int first = raw[(rawIndex++)];
            int second = raw[(rawIndex++)];
            int third = raw[(rawIndex++)];
            byte low4OfSecond = (byte) (second & 0xf);
            byte low2OfFirst = (byte) (first & 0x3);

            // Bytes are signed, so >> fills with ones, and the XOR clears those copied sign bits.
            // Example: 0xFF gives -1 >> 2 = -1, and ^ 0xc0 leaves 0x3F = 63 after the byte cast.
            byte high6OfFirst = (byte) ((first & 0xFFFFFF80) == 0 ? first >> 2 : first >> 2
                    ^ 0xc0);

            // The same sign correction applies for the top 4 and top 2 bits: 0xFF yields 15 and 3.
            byte high4OfSecond = (byte) ((second & SIGN_BIT_MASK) == 0 ? second >> 4 : second >> 4
                    ^ 0xf0);
            byte high2OfThird = (byte) ((third & SIGN_BIT_MASK) == 0 ? third >> 6 : third >> 6
                    ^ 0xfc);

            // Example: "Man" is 77, 97, 110; the first index is 77 >> 2 = 19, giving 'T'.
            result[outIndex++] = ENCODE_TABLE[high6OfFirst];
            // The first byte's low 2 bits become the top bits and the second byte's top 4 bits
            // fill the rest: 1 << 4 | 6 = 22, giving 'W'.
            result[outIndex++] = ENCODE_TABLE[high4OfSecond | low2OfFirst << 4];
            // For "Man" this is 1 << 2 | 1 = 5, giving 'F', and the fourth index is 110 & 63 = 46,
            // giving 'u', so the result is "TWFu".
            result[outIndex++] = ENCODE_TABLE[low4OfSecond << 2 | high2OfThird];
            // & binds after -, so this keeps the low 6 bits (mask 63).
            result[outIndex++] = ENCODE_TABLE[third & BASE64_ALPHABET_SIZE - 1];
        }

        // Since totalBits is a multiple of 8, the remainder is 0, 8 or 16; a remainder of 0 needs
        // no tail and matches no case.
        switch (remainderBits) {
            // One leftover byte gives 2 chars plus "==".
            case BITS_PER_BYTE:
                int lastByte = raw[rawIndex];
                byte low2 = (byte) (lastByte & 0x3);

                byte high6 = (byte) ((lastByte & 0xFFFFFF80) == 0 ? lastByte >> 2 : lastByte >> 2
                        ^ 0xc0);

                result[outIndex++] = ENCODE_TABLE[high6];
                // The 2 leftover bits become the top of a 6-bit index with zeros below; "M" (77)
                // gives indexes 19 and 16, so the output is "TQ==".
                result[outIndex++] = ENCODE_TABLE[low2 << 4];
                result[outIndex++] = PAD_CHAR;
                result[outIndex++] = PAD_CHAR;
                break;

            // Two leftover bytes give 3 chars plus "=".
            case TWO_BYTE_BITS:
                int firstByte = raw[rawIndex++];
                int secondByte = raw[rawIndex];
                byte firstLow2 = (byte) (firstByte & 0x3);
                byte secondLow4 = (byte) (secondByte & 0xf);

                byte firstHigh6 = (byte) ((firstByte & 0xFFFFFF80) == 0 ? firstByte >> 2 : firstByte >> 2
                        ^ 0xc0);
                byte secondHigh4 = (byte) ((secondByte & 0xFFFFFF80) == 0 ? secondByte >> 4 : secondByte >> 4
                        ^ 0xf0);

                result[outIndex++] = ENCODE_TABLE[firstHigh6];
                result[outIndex++] = ENCODE_TABLE[secondHigh4 | firstLow2 << 4];
                // The low 4 bits are shifted up with two zero bits below; "Ma" ends with 1 << 2 =
                // 4, giving 'E' and the output "TWE=".
                result[outIndex++] = ENCODE_TABLE[secondLow4 << 2];
                result[outIndex++] = PAD_CHAR;
                break;
        }

        return new String(result);
    }

    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }

        // toCharArray returns a copy, so stripWhitespace can compact it in place. Only space, CR,
        // LF and tab are dropped.
        char data[] = s.toCharArray();
        int length = stripWhitespace(data);
        // Example: "TWE" has 3 chars and returns null, while "TW E=" compacts to 4 chars and is
        // accepted.
        if (length % CHARS_PER_GROUP != 0) {
            return null; // 分组不足 4 个字符
        }

        int groupCount = length / CHARS_PER_GROUP;
        // Empty or whitespace-only input decodes to an empty array rather than null.
        if (groupCount == 0) {
            return new byte[0];
        }

        // The buffer assumes every group is full. Example: 8 chars give 2 groups and 6 bytes,
        // trimmed to 4 or 5 when the last group is padded.
        byte decoded[] = new byte[groupCount * 3]; // 3 byte 长度的数据
        int dataIndex = 0; // 用于data
        int outIndex = 0; // 用于decoded
        // Every group except the last must be four alphabet chars, so an '=' before the final
        // group returns null.
        for (int group = 0; group < groupCount - 1; group++) {
            char c1 = data[dataIndex++];
            char c2 = data[dataIndex++];
            char c3 = data[dataIndex++];
            char c4 = data[dataIndex++];
            if (!isValidChar(c1) || !isValidChar(c2) || !isValidChar(c3)
                    || !isValidChar(c4)) {
                return null;
            }
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            // Each char holds 6 bits: 19 << 2 | 22 >> 4 = 77 rebuilds 'M' from "TW".
            decoded[outIndex++] = (byte) (b1 << 2 | b2 >> 4); // 第 1 个字节
            decoded[outIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15); // 第 2 个字节
            // b3 << 6 can exceed 255; the byte cast keeps the low 8 bits, so 5 << 6 | 46 = 366
            // becomes 110.
            decoded[outIndex++] = (byte) (b3 << 6 | b4); // 第 3 个字节
        }

        // The final group is read outside the loop because it alone may hold padding.
        char c1 = data[dataIndex++];
        char c2 = data[dataIndex++];
        // '=' is not in the table, so padding in the first two positions fails here.
        if (!isValidChar(c1) || !isValidChar(c2)) {
            return null;
        }

        byte b1 = DECODE_TABLE[c1];
        byte b2 = DECODE_TABLE[c2];
        char c3 = data[dataIndex++];
        char c4 = data[dataIndex++];
        if (!isValidChar(c3) || !isValidChar(c4)) {
            // "xx==" carries one byte. The low 4 bits of the second char must be zero, or the
            // input is rejected.
            if (isPadding(c3) && isPadding(c4)) {
                // Example: "TQ==" gives b2 = 16, whose low bits are 0, and decodes to 77; "TR=="
                // gives 17 and is rejected.
                if ((b2 & 15) != 0) {
                    return null;
                }

                // outIndex has reached (groupCount - 1) * 3 here, the first slot after the copied
                // full groups.
                byte trimmed[] = new byte[(groupCount - 1) * 3 + 1];
                System.arraycopy(decoded, 0, trimmed, 0, (groupCount - 1) * 3); // 拷贝部分数据，实际上也就是除去最后一组数据（可能是 2 byte 或者 1
                // byte 的数据）

                trimmed[outIndex] = (byte) (b1 << 2 | b2 >> 4);
                return trimmed;
            }

            // "xxx=" carries two bytes. The low 2 bits of the third char must be zero.
            if (!isPadding(c3) && isPadding(c4)) {
                byte b3 = DECODE_TABLE[c3];
                // "TWE=" has b3 = 4 and passes; "TWF=" has b3 = 5 and returns null.
                if ((b3 & 3) != 0) {
                    return null;
                }

                byte trimmed[] = new byte[(groupCount - 1) * 3 + 2];
                System.arraycopy(decoded, 0, trimmed, 0, (groupCount - 1) * 3);

                trimmed[outIndex] = (byte) (b1 << 2 | b2 >> 4);
                trimmed[outIndex + 1] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
                return trimmed;
            }

            // Any other mix, such as '=' followed by a data char, is rejected.
            return null;
        } else {
            // With no padding every slot of the preallocated buffer is used, so it is returned as
            // is.
            byte b3 = DECODE_TABLE[c3];
            byte b4 = DECODE_TABLE[c4];
            decoded[outIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decoded[outIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
            decoded[outIndex++] = (byte) (b4 | b3 << 6);
            return decoded;
        }
    }

    /**
     * Moves the non-whitespace chars to the front and returns their count. Chars past that count
     * are ignored.
     */
    private static int stripWhitespace(char data[]) {
        if (data == null) {
            return 0;
        }

        int length = data.length;
        int count = 0;
        for (int i = 0; i < length; i++) {
            if (!isWhitespace(data[i])) {
                // count never exceeds i, so a write only lands on a slot whose char was already
                // read.
                data[count++] = data[i];
            }
        }

        return count;
    }

    private static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }
}
