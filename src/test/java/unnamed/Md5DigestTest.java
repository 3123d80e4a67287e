/*
 * Checks that Md5Digest gives the well-known lowercase hex MD5 values for the empty string, for
 * "abc" and for the fox sentence, and for an 80-byte string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5DigestTest {
  @Test
  public void givesTheKnownDigests() {
    assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Digest("").toHexString());
    assertEquals("900150983cd24fb0d6963f7d28e17f72", new Md5Digest("abc").toHexString());
    assertEquals("9e107d9d372bb6826bd81d3542a419d6", new Md5Digest("The quick brown fox jumps over the lazy dog").toHexString());
    // 80 bytes: a second block, and padding that spills into a third
    assertEquals("57edf4a22be3c955ac49da2e2107b67a",
        new Md5Digest("12345678901234567890123456789012345678901234567890123456789012345678901234567890").toHexString());
  }
}
