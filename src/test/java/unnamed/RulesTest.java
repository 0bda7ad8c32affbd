/*
 * Unit checks of small game helpers: the signature made by combineWithTable, the refusal messages
 * of requireNonEmpty, image scaling and rotation, and toStringArray on an empty source.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.selneVia.LeaderBoardItem;
import com.selneVia.Phone;

public class RulesTest {
    static {
        // Images need the emulator's device.
        Phone.midlet();
    }

    @Test
    public void combineWithTableSignsSortedKeysAndValues() throws Exception {
        // The expected text is each key followed by its value in ascending key order: b x, name
        // ann, score 42 gives "bxnameannscore42", then HMAC-SHA1 under "salt" in lower-case hex.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("score", "42");
        params.put("name", "ann");
        params.put("b", "x");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("salt".getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal("bxnameannscore42".getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), Player2.combineWithTable("salt", params));
    }

    private static void assertRefused(Object value, String message) {
        try {
            Player2.requireNonEmpty(value, "User Name");
            fail("accepted " + value);
        } catch (GameException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void requireNonEmptyRefusesNullBlankAndEmpty() {
        // The messages are compared exactly, including the trailing space and the double space;
        // null, blank text and an empty Vector each get their own wording, while "ann" passes.
        assertRefused(null, "User Name parameter can not be null ");
        assertRefused("  ", "User Name parameter can not be blank ");
        assertRefused(new Vector<Object>(), "User Name  cannot be empty");
        Player2.requireNonEmpty("ann", "User Name");
    }

    @Test
    public void scaleImageTakesTheNewSize() {
        // Width doubles while height triples, so each axis takes its own target size.
        Image scaled = ImageUtil.scaleImage(Image.createImage(4, 2), 8, 6);
        assertEquals(8, scaled.getWidth());
        assertEquals(6, scaled.getHeight());
    }

    @Test
    public void rotateImageBy90Degrees() {
        int[] pixels = new int[9];
        for (int i = 0; i < 9; i++) {
            // Opaque pixels valued 1 to 9 row by row, so each output pixel shows which source
            // pixel it came from.
            pixels[i] = 0xff000000 | (i + 1);
        }
        Image rotated = ImageUtil.rotateImage(Image.createRGBImage(pixels, 3, 3, true), 90);
        int[] out = new int[9];
        rotated.getRGB(out, 0, 3, 0, 0, 3, 3);
        // Output (x, y) samples source (y, 2 - x): the image turns a quarter anticlockwise.
        int[] expected = {7, 4, 1, 8, 5, 2, 9, 6, 3};
        for (int i = 0; i < 9; i++) {
            expected[i] |= 0xff000000;
        }
        assertArrayEquals(expected, out);
    }

    @Test
    public void toStringArrayIsNullWithoutRecords() {
        // A fresh item has no ranked entries, so numRecords is 0 and the array is null.
        assertNull(EnumerationUtil.toStringArray(new LeaderBoardItem()));
    }
}
