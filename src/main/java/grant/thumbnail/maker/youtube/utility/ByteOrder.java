package grant.thumbnail.maker.youtube.utility;

/**
 * Static utility class that provides functions to manipulate byte arrays
 * between little and big endian formats.
 *
 */
class ByteOrder {
    /**
     * Reverses the byte-order of the specified byte array.
     * @param bytesToConvert the byte array to reverse.
     */
    public static void reverse(byte[] bytesToConvert) {
        // Reverses in place; a zero or one byte array is left unchanged.
        final int numberOfBytes = bytesToConvert.length;
        final int numberOfBytesHalf = numberOfBytes / 2;
        int i;

        // Only the first half is walked; each step swaps a byte with its mirror, and an odd middle
        // byte stays put.
        for (i = 0; i < numberOfBytesHalf; i++) {
            final byte byteFromStart = bytesToConvert[i];
            bytesToConvert[i] = bytesToConvert[numberOfBytes - 1 - i];
            bytesToConvert[numberOfBytes - 1 - i] = byteFromStart;
        }
    }


    /**
     * Reverses the byte-order of the integer.
     * @param intToReverse the integer to reverse.
     * @return the reverse integer
     */
    public static int reverse(int intToReverse) {
        // Splits into bytes, least significant first, so index 0 holds the low byte.
        final byte[] intAsBytes = {
            (byte) (intToReverse & 0xff),
            (byte) (intToReverse >> 8  & 0xff),
            (byte) (intToReverse >> 16 & 0xff),
            (byte) (intToReverse >> 24 & 0xff)
        };

        // Masking with 0xff undoes sign extension of negative bytes. Example: 0x12345678 becomes
        // 0x78563412.
        return (intAsBytes[3] & 0xff) + ((intAsBytes[2] & 0xff) << 8) +
        ((intAsBytes[1] & 0xff) << 16) + ((intAsBytes[0] & 0xff) << 24);
    }

    /**
     * Reverse the byte-order of the long.
     * @param valueToReverse the long to reverse
     * @return the reverse long
     */
    public static long reverse(long valueToReverse) {
        final byte[] valueAsBytes = {
            (byte) (valueToReverse       & 0xff),
            (byte) (valueToReverse >> 8  & 0xff),
            (byte) (valueToReverse >> 16 & 0xff),
            (byte) (valueToReverse >> 24 & 0xff),
            (byte) (valueToReverse >> 32 & 0xff),
            (byte) (valueToReverse >> 40 & 0xff),
            (byte) (valueToReverse >> 48 & 0xff),
            (byte) (valueToReverse >> 56 & 0xff)
        };

        // Each byte is widened to long before shifting; an int shift of 32 or more would wrap and
        // give a wrong result.
        return ((valueAsBytes[7] & 0xff))
               + ((long) (valueAsBytes[6] & 0xff) << 8)
               + ((long) (valueAsBytes[5] & 0xff) << 16)
               + ((long) (valueAsBytes[4] & 0xff) << 24)
               + ((long) (valueAsBytes[3] & 0xff) << 32)
               + ((long) (valueAsBytes[2] & 0xff) << 40)
               + ((long) (valueAsBytes[1] & 0xff) << 48)
               + ((long) (valueAsBytes[0] & 0xff) << 56);
    }

    /**
     * Reverse the byte-order of the short
     * @param valueToReverse the short to reverse
     * @return the reverse short.
     */
    public static short reverse(short valueToReverse) {
        final byte[] valueAsBytes = {
            (byte) (    valueToReverse & 0xff),
            (byte) (    valueToReverse >> 8  & 0xff)
        };

        // Example: 0x1234 becomes 0x3412; the cast back to short keeps the high bit as a sign.
        return (short) ((valueAsBytes[1] & 0xff) + ((valueAsBytes[0] & 0xff) << 8));
    }
}
