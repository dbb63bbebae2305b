/*
 * Checks TimeUtils.formatDuration by writing through a PrintWriter into a StringWriter and
 * comparing the text. The cases cover the sign, which units appear, zero, the variant measured
 * against a reference time, and field padding.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;

/** TimeUtils, the duration format: sign, units, zero and field padding. */
public class DurationFormatTest {

    /**
     * A negative field selects the overload without a width.
     */
    private static String format(long duration, int field) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        if (field < 0) {
            TimeUtils.formatDuration(duration, pw);
        } else {
            TimeUtils.formatDuration(duration, pw, field);
        }
        // The PrintWriter may buffer, so without a flush the returned text could be short.
        pw.flush();
        return out.toString();
    }

    @Test
    public void zeroPrintsADigitAndZeroAgainstNowPrintsDashes() {
        assertEquals("0", format(0, -1));
        assertEquals("   0", format(0, 4));
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        // Zero prints "--" whatever the reference is; otherwise the difference is printed, so 7500
        // against 5000 gives +2s500ms.
        TimeUtils.formatDuration(0, 5000, pw);
        pw.print('|');
        TimeUtils.formatDuration(7500, 5000, pw);
        pw.print('|');
        TimeUtils.formatDuration(5000, 7500, pw);
        pw.flush();
        assertEquals("--|+2s500ms|-2s500ms", out.toString());
    }

    @Test
    public void signAndUnitsSkipLeadingZeroUnitsOnly() {
        assertEquals("+1ms", format(1, -1));
        assertEquals("+105ms", format(105, -1));
        assertEquals("-1s500ms", format(-1500, -1));
        assertEquals("+1m1s500ms", format(61500, -1));
        assertEquals("+1h2m3s4ms", format(3723004, -1));
        assertEquals("+1d1h1m1s1ms", format(90061001, -1));
        // Leading zero units are skipped, but once days print, the zero hours through milliseconds
        // still appear.
        assertEquals("+123d0h0m0s0ms", format(123L * 86400000, -1));
    }

    @Test
    public void aFieldPadsInFrontAndWidensTheUnitsAfterTheFirst() {
        assertEquals("  +1ms", format(1, 6));
        // With a width, units after the first are zero-padded (ms to three digits) and spaces go
        // in front. A width of 1 is narrower than the text, so nothing is added.
        assertEquals(" +1m01s500ms", format(61500, 12));
        assertEquals("                -1h02m03s004ms", format(-3723004, 30));
        assertEquals("+1h02m03s004ms", format(3723004, 1));
    }
}
