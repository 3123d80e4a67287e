/*
 * Computes the MD5 hash of a string in one pass: the constructor resets the state, feeds each
 * character as one byte, then pads and appends the bit length. toHexString then formats the
 * 16-byte result. Bytes collect in a 64-byte buffer, and processBlock compresses it each time it
 * fills, folding the result into four chaining words. All feeding methods are private, so the
 * digest is fixed once the object is constructed.
 */
package unnamed;

/**
 * MD5 hash digest algorithm.
 */
public class Md5Digest {
    /**
     * F round function
     */
    private int roundF(int x, int y, int z) {
        // Bitwise select: each result bit is y's where x is 1 and z's where x is 0.
        return (x & y) | (~x & z);
    }

    /**
     * G round function
     */
    private int roundG(int x, int y, int z) {
        // The same select with z choosing: x's bit where z is 1, y's where z is 0.
        return (x & z) | (y & ~z);
    }

    /**
     * H round function
     */
    private int roundH(int x, int y, int z) {
        // Parity: a bit is set when an odd number of the three inputs have it.
        return (x ^ y ^ z);
    }

    /**
     * I round function
     */
    private int roundI(int x, int y, int z) {
        return (y ^ (x | ~z));
    }

    /**
     * Binary rotate x left by n bits.
     * 
     * @return ((x << n) | (x >>> (32 - n)))
     */
    private int rotateLeft(int x, int n) {
        // The unsigned shift keeps sign bits out of the low end. The shifts used here range from 4
        // to 23, so neither shift reaches 32.
        return (x << n) | (x >>> (32 - n));
    }

    /**
     * Step for F round calculates a, b, c or d
     * 
     * @return b + rotateLeft( a + roundF(b,c,d) + x + k, s );
     */
    private int stepF(int a, int b, int c, int d, int x, int s, int k) {
        return b + rotateLeft(a + roundF(b, c, d) + x + k, s);
    }

    /**
     * Step for G round calculates a, b, c or d
     * 
     * @return b + rotateLeft( a + roundG(b,c,d) + x + k, s );
     */
    private int stepG(int a, int b, int c, int d, int x, int s, int k) {
        return b + rotateLeft(a + roundG(b, c, d) + x + k, s);
    }

    /**
     * Step for H round calculates a, b, c or d
     * 
     * @return b + rotateLeft( a + roundH(b,c,d) + x + k, s );
     */
    private int stepH(int a, int b, int c, int d, int x, int s, int k) {
        return b + rotateLeft(a + roundH(b, c, d) + x + k, s);
    }

    /**
     * Step for I round calculates a, b, c or d
     * 
     * @return b + rotateLeft( a + roundI(b,c,d) + x + k, s );
     */
    private int stepI(int a, int b, int c, int d, int x, int s, int k) {
        return b + rotateLeft(a + roundI(b, c, d) + x + k, s);
    }

    /**
     * Four chaining words, seeded in reset with the standard MD5 start values and added to after
     * each block.
     */
    private int[] state = null;

    /**
     * Message length in bits so far; its byte count mod 64 is the next buffer slot.
     */
    private long bitCount = 0;

    private byte[] buffer = null;

    private int[] words = null;

    /**
     * Result bytes, which finish writes from state in little-endian order.
     */
    private byte[] digest = null;

    /**
     * Hashes the given text; the result is read with toHexString.
     * 
     * @see #toHexString
     */
    public Md5Digest(String text) {
        // Order matters: reset allocates the arrays that the appends write to, and finish must
        // come last so that the length it encodes covers the whole text.
        reset();
        appendString(text);
        finish();
    }

    private void appendByte(byte data) {
        // The slot is the byte count mod 64. When the 64th byte lands in slot 63, the full buffer
        // is compressed and later bytes overwrite it from slot 0.
        int index = (int) ((bitCount >>> 3) & 0x0000003F);
        bitCount += 8;
        buffer[index] = data;
        if (index >= 63)
            processBlock(buffer, 0);
    }

    private void appendBytes(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            appendByte(buffer[i]);
        }
    }

    private void appendString(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Each char contributes one byte, its low eight bits.
            appendByte((byte) s.charAt(i));
        }
    }

    private void finish() {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The length is captured before padding, little-endian, so the padding bytes do not
            // count toward it.
            bits[i] = (byte) ((this.bitCount >>> (i * 8)) & 0x00000000000000FFL);
        }
        int index = (int) (this.bitCount >> 3) & 0x0000003f;
        // Padding ends the data 8 bytes short of a block boundary, so the 8 length bytes always
        // complete a block. At slot 3 it adds 53 bytes; at slot 60 it adds 60, which spills into a
        // second block.
        int padLen = (index < 56) ? (56 - index) : (120 - index);
        byte[] padding = new byte[padLen];
        padding[0] = (byte) 0x80;
        appendBytes(padding);
        appendBytes(bits);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                digest[i * 4 + j] = (byte) ((state[i] >>> (j * 8)) & 0x000000FF);
            }
        }
    }

    /**
     * Process the next 512 bits (64 bytes) of data, starting at offSet.
     */
    public void processBlock(byte[] buffer, int offSet) {
        int a = 0;
        int b = 0;
        int c = 0;
        int d = 0;
        int[] x = this.words;
        a = this.state[0];
        b = this.state[1];
        c = this.state[2];
        d = this.state[3];
        for (int i = 0; i < 16; i++) {
            // Words are little-endian: byte i*4 is the low byte.
            x[i] = ((buffer[offSet + (i * 4)]) & 0x000000ff);
            for (int j = 1; j < 4; j++) {
                x[i] += (((buffer[offSet + (i * 4) + j]) & 0x000000ff) << (j * 8));
            }
        }
        /*
         * Round 1
         */
        a = stepF(a, b, c, d, x[0], 7, 0xd76aa478);
        // Round 1 reads the words in order 0 to 15. Each step shifts which of a, b, c and d it
        // updates.
        d = stepF(d, a, b, c, x[1], 12, 0xe8c7b756);
        c = stepF(c, d, a, b, x[2], 17, 0x242070db);
        b = stepF(b, c, d, a, x[3], 22, 0xc1bdceee);
        a = stepF(a, b, c, d, x[4], 7, 0xf57c0faf);
        d = stepF(d, a, b, c, x[5], 12, 0x4787c62a);
        c = stepF(c, d, a, b, x[6], 17, 0xa8304613);
        b = stepF(b, c, d, a, x[7], 22, 0xfd469501);
        a = stepF(a, b, c, d, x[8], 7, 0x698098d8);
        d = stepF(d, a, b, c, x[9], 12, 0x8b44f7af);
        c = stepF(c, d, a, b, x[10], 17, 0xffff5bb1);
        b = stepF(b, c, d, a, x[11], 22, 0x895cd7be);
        a = stepF(a, b, c, d, x[12], 7, 0x6b901122);
        d = stepF(d, a, b, c, x[13], 12, 0xfd987193);
        c = stepF(c, d, a, b, x[14], 17, 0xa679438e);
        b = stepF(b, c, d, a, x[15], 22, 0x49b40821);
        /*
         * Round 2
         */
        a = stepG(a, b, c, d, x[1], 5, 0xf61e2562);
        // Round 2 reads the words at (1 + 5i) mod 16: 1, 6, 11, 0, and so on.
        d = stepG(d, a, b, c, x[6], 9, 0xc040b340);
        c = stepG(c, d, a, b, x[11], 14, 0x265e5a51);
        b = stepG(b, c, d, a, x[0], 20, 0xe9b6c7aa);
        a = stepG(a, b, c, d, x[5], 5, 0xd62f105d);
        d = stepG(d, a, b, c, x[10], 9, 0x02441453);
        c = stepG(c, d, a, b, x[15], 14, 0xd8a1e681);
        b = stepG(b, c, d, a, x[4], 20, 0xe7d3fbc8);
        a = stepG(a, b, c, d, x[9], 5, 0x21e1cde6);
        d = stepG(d, a, b, c, x[14], 9, 0xc33707d6);
        c = stepG(c, d, a, b, x[3], 14, 0xf4d50d87);
        b = stepG(b, c, d, a, x[8], 20, 0x455a14ed);
        a = stepG(a, b, c, d, x[13], 5, 0xa9e3e905);
        d = stepG(d, a, b, c, x[2], 9, 0xfcefa3f8);
        c = stepG(c, d, a, b, x[7], 14, 0x676f02d9);
        b = stepG(b, c, d, a, x[12], 20, 0x8d2a4c8a);
        /*
         * Round 3
         */
        a = stepH(a, b, c, d, x[5], 4, 0xfffa3942);
        // Round 3 reads the words at (5 + 3i) mod 16: 5, 8, 11, 14, and so on.
        d = stepH(d, a, b, c, x[8], 11, 0x8771f681);
        c = stepH(c, d, a, b, x[11], 16, 0x6d9d6122);
        b = stepH(b, c, d, a, x[14], 23, 0xfde5380c);
        a = stepH(a, b, c, d, x[1], 4, 0xa4beea44);
        d = stepH(d, a, b, c, x[4], 11, 0x4bdecfa9);
        c = stepH(c, d, a, b, x[7], 16, 0xf6bb4b60);
        b = stepH(b, c, d, a, x[10], 23, 0xbebfbc70);
        a = stepH(a, b, c, d, x[13], 4, 0x289b7ec6);
        d = stepH(d, a, b, c, x[0], 11, 0xeaa127fa);
        c = stepH(c, d, a, b, x[3], 16, 0xd4ef3085);
        b = stepH(b, c, d, a, x[6], 23, 0x04881d05);
        a = stepH(a, b, c, d, x[9], 4, 0xd9d4d039);
        d = stepH(d, a, b, c, x[12], 11, 0xe6db99e5);
        c = stepH(c, d, a, b, x[15], 16, 0x1fa27cf8);
        b = stepH(b, c, d, a, x[2], 23, 0xc4ac5665);
        /*
         * Round 4
         */
        a = stepI(a, b, c, d, x[0], 6, 0xf4292244);
        // Round 4 reads the words at 7i mod 16: 0, 7, 14, 5, and so on.
        d = stepI(d, a, b, c, x[7], 10, 0x432aff97);
        c = stepI(c, d, a, b, x[14], 15, 0xab9423a7);
        b = stepI(b, c, d, a, x[5], 21, 0xfc93a039);
        a = stepI(a, b, c, d, x[12], 6, 0x655b59c3);
        d = stepI(d, a, b, c, x[3], 10, 0x8f0ccc92);
        c = stepI(c, d, a, b, x[10], 15, 0xffeff47d);
        b = stepI(b, c, d, a, x[1], 21, 0x85845dd1);
        a = stepI(a, b, c, d, x[8], 6, 0x6fa87e4f);
        d = stepI(d, a, b, c, x[15], 10, 0xfe2ce6e0);
        c = stepI(c, d, a, b, x[6], 15, 0xa3014314);
        b = stepI(b, c, d, a, x[13], 21, 0x4e0811a1);
        a = stepI(a, b, c, d, x[4], 6, 0xf7537e82);
        d = stepI(d, a, b, c, x[11], 10, 0xbd3af235);
        c = stepI(c, d, a, b, x[2], 15, 0x2ad7d2bb);
        b = stepI(b, c, d, a, x[9], 21, 0xeb86d391);
        // Adding the round result to the previous state chains the blocks, so every block's output
        // depends on all earlier blocks.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
    }

    private void reset() {
        state = new int[4];
        words = new int[16];
        buffer = new byte[64];
        digest = new byte[16];
        bitCount = 0;
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        for (int i = 0; i < digest.length; i++)
            digest[i] = (byte) 0;
    }

    /**
     * Get hex string representation of this object's digest.
     * 
     * @return a String containing the hex representation of the digest.
     */
    public String toHexString() {
        // Each byte gives two characters, high nibble first; the mask after the shift undoes sign
        // extension, so the result is always 32 lowercase hex digits.
        char[] md5Lookup = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String digestString = new String("");
        for (int i = 0; i < digest.length; i++) {
            digestString += md5Lookup[((digest[i] >> 4) & 0x0f)];
            digestString += md5Lookup[(digest[i] & 0x0F)];
        }
        return digestString;
    }
}
