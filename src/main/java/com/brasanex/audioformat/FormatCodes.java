/*
 * Maps a tag and a value to an int code by adding a per-tag offset once the value passes that
 * tag's range check. It returns -1 for an unknown tag or an out-of-range value.
 */
package com.brasanex.audioformat;

public class FormatCodes {
    private static String[] formatNames = {"MP3", "WMA", "WAV", "FLAC", "APE", "MP3", "MP3"};
    private static String[] encodingNames = {"GBK", "UTF-16LE", "UTF-16BE", "UTF-8"};

    public static int resolveCode(int tag, int value) {
        switch (tag) {
            case 1:
                // Tag 1 accepts 24 to 33; value 30 gives 20510.
                if ((value < 24) || (value > 33)) {
                    return -1;
                }
                return 20480 + value;
            case 2:
                // Tag 2 accepts two bands, 0 to 9 and 50 to 59; 55 gives 17207, and 20 gives -1.
                if (((value < 0) || (value > 9)) && ((value < 50) || (value > 59))) {
                    return -1;
                }
                return 17152 + value;
            case 3:
                // Tags 3, 4 and 5 share the range 128 to 191 and differ only in the offset added.
                if ((value < 128) || (value > 191)) {
                    return -1;
                }
                return 20736 + value;
            case 4:
                if ((value < 128) || (value > 191)) {
                    return -1;
                }
                return 21248 + value;
            case 5:
                if ((value < 128) || (value > 191)) {
                    return -1;
                }
                return 16640 + value;
        }
        return -1;
    }
}
