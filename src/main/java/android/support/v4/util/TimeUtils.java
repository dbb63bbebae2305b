/*
 * Writes a millisecond duration to a PrintWriter in a compact form such as +1m1s500ms, optionally
 * right-aligned with spaces to fieldLen characters. formatDurationLocked splits the value into
 * days, hours, minutes, seconds and millis. It uses accumField to predict the printed width for
 * padding and printField to write each part into the shared formatStr buffer. The public
 * formatDuration holds formatSync around both the write and the copy of the buffer into a String.
 */
package android.support.v4.util;

import java.io.PrintWriter;

public class TimeUtils {
    private static final Object formatSync = new Object();
    /**
     * Reused by every call and grown when fieldLen exceeds its length; it is only touched while
     * formatSync is held.
     */
    private static char[] formatStr = new char[24];

    /**
     * Predicts how many characters printField writes for one part. minDigits counts the unit
     * letters (1 for d, h, m and s; 2 for ms), plus the digits. A zero part that need not appear
     * adds nothing; 500 ms with minDigits 2 gives 5, the length of 500ms.
     */
    private static int accumField(int num, int minDigits, boolean mustInclude, int predictedWidth) {
        int unitWidth = minDigits;
        if (num > 99 || (mustInclude && predictedWidth >= 3)) {
            unitWidth += 3;
        } else if (num > 9 || (mustInclude && predictedWidth >= 2)) {
            unitWidth += 2;
        } else if (mustInclude || num > 0) {
            unitWidth++;
        } else {
            unitWidth = 0;
        }
        return unitWidth;
    }

    private static int formatDurationLocked(long duration, int fieldLen) {
        int secondsLeft;
        int i;
        int prefix;
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        if (formatStr.length < fieldLen) {
            formatStr = new char[fieldLen];
        }
        char[] formatted = formatStr;
        char prefixChar;
        if (duration == 0) {
            prefixChar = '0';
            int appIndex = 0;
            // Zero prints just 0, preceded by spaces up to fieldLen.
            while (appIndex < fieldLen - 1) {
                formatted[appIndex] = ' ';
                appIndex++;
            }
            formatted[appIndex] = prefixChar;
            return appIndex + 1;
        } else {
            if (duration > 0) {
                prefixChar = '+';
            } else {
                prefixChar = '-';
                duration = -duration;
            }
            int millis = (int) (duration % 1000);
            secondsLeft = (int) Math.floor(duration / 1000);
            // The comparisons are strict, so exactly 60 seconds stays in seconds: 60000 ms prints
            // +60s0ms.
            if (secondsLeft > 24 * 60 * 60) {
                days = secondsLeft / (24 * 60 * 60);
                secondsLeft -= 24 * 60 * 60 * days;
            }
            if (secondsLeft > 60 * 60) {
                hours = secondsLeft / (60 * 60);
                secondsLeft -= 60 * 60 * hours;
            }
            if (secondsLeft > 60) {
                minutes = secondsLeft / 60;
                secondsLeft -= 60 * minutes;
                seconds = secondsLeft;
            } else {
                seconds = secondsLeft;
            }
            i = 0;
            if (fieldLen != 0) {
                int n = accumField(days, 1, false, 0);
                n += accumField(hours, 1, n > 0, 2);
                n += accumField(minutes, 1, n > 0, 2);
                n += accumField(seconds, 1, n > 0, 2);
                // The +1 counts the sign character; spaces then fill whatever the predicted width
                // leaves below fieldLen.
                int prefix1 = n + accumField(millis, 2, true, n > 0 ? 3 : 0) + 1;
                while (prefix1 < fieldLen) {
                    formatted[i] = ' ';
                    prefix1++;
                    i = i + 1;
                }
            }
            formatted[i] = prefixChar;
            prefix = i + 1;
            if (fieldLen != 0) {
                // With a field width, i turns on zero-padding of inner parts to two digits (three
                // for millis) once a leading part has printed.
                i = 1;
            } else {
                i = 0;
            }
            // Trace for 61500 ms with no width: '+', days and hours skipped, then 1m, 1s and
            // 500ms, giving +1m1s500ms of length 10.
            int prefix2 = printField(formatted, days, 'd', prefix, false, 0);
            prefix2 = printField(formatted, hours, 'h', prefix2, prefix2 != prefix, i != 0 ? 2 : 0);
            prefix2 = printField(formatted, minutes, 'm', prefix2, prefix2 != prefix, i != 0 ? 2 : 0);
            prefix2 = printField(formatted, seconds, 's', prefix2, prefix2 != prefix, i != 0 ? 2 : 0);
            int prefix3 = printField(formatted, millis, 'm', prefix2, true, (i == 0 || prefix2 == prefix) ? 0 : 3);
            formatted[prefix3] = 's';
            return prefix3 + 1;
        }
    }

    private static int printField(char[] formatted, int num, char unit, int prefix, boolean mustInclude, int predictedWidth) {
        int prefix2 = prefix;
        // Parts that need not appear are skipped; once one has been written, the callers pass
        // mustInclude for the later parts.
        if (!mustInclude && num <= 0) {
            return prefix2;
        }
        if ((num / 100 > 0) || (mustInclude && predictedWidth >= 3)) {
            int digit = num / 100;
            formatted[prefix2] = (char) (digit + 48);
            prefix2++;
            num -= digit * 100;
        }
        // prefix != prefix2 forces a tens digit after a hundreds digit, so 105 prints as 105 and
        // not 15. Adding 48 turns a digit into its ASCII character.
        if ((num / 10 > 0) || (mustInclude && predictedWidth >= 2) || prefix != prefix2) {
            int digit = num / 10;
            formatted[prefix2] = (char) (digit + 48);
            prefix2++;
            num -= digit * 10;
        }
        formatted[prefix2] = (char) (num + 48);
        prefix2++;
        formatted[prefix2] = unit;
        return prefix2 + 1;
    }

    public static void formatDuration(long duration, long now, PrintWriter pw) {
        // A zero duration prints -- without subtracting now.
        if (duration == 0) {
            pw.print("--");
            return;
        }
        formatDuration(duration - now, pw, 0);
    }

    public static void formatDuration(long duration, PrintWriter pw) {
        formatDuration(duration, pw, 0);
    }

    public static void formatDuration(long duration, PrintWriter pw, int fieldLen) {
        // The lock spans both the write into formatStr and the copy out, so another call cannot
        // overwrite the buffer in between.
        synchronized (formatSync) {
            int length = formatDurationLocked(duration, fieldLen);
            pw.print(new String(formatStr, 0, length));
        }
    }
}
