/*
 * Holds attribute id arrays for custom views, each followed by constants that give every
 * attribute's position in its array.
 */
package com.brasanex.widget;

public final class StyleableIds {
    public static final class Styleable {
        /**
         * Each ColorBars_ index below must equal the position of its id in this array; bar_length
         * is 0, the first entry.
         */
        public static final int[] ColorBars = {2130837504, 2130837505, 2130837506, 2130837507, 2130837508};
        public static final int ColorBars_bar_length = 0;
        public static final int ColorBars_bar_orientation_horizontal = 1;
        public static final int ColorBars_bar_pointer_halo_radius = 2;
        public static final int ColorBars_bar_pointer_radius = 3;
        public static final int ColorBars_bar_thickness = 4;
        /**
         * Twelve ids, indexed 0 to 11 by the Switch_ constants in the order listed.
         */
        public static final int[] Switch = {2130837512, 2130837513, 2130837514, 2130837515, 2130837516, 2130837517,
                2130837518, 2130837519, 2130837520, 2130837521, 2130837522, 2130837523};
        public static final int Switch_off = 0;
        public static final int Switch_on = 1;
        public static final int Switch_switchMinHeight = 2;
        public static final int Switch_switchMinTWidth = 3;
        public static final int Switch_switchMinWidth = 4;
        public static final int Switch_switchPadding = 5;
        public static final int Switch_switchTextAppearance = 6;
        public static final int Switch_textOff = 7;
        public static final int Switch_textOn = 8;
        public static final int Switch_thumb = 9;
        public static final int Switch_thumbTextPadding = 10;
        public static final int Switch_track = 11;

        /**
         * Platform text attributes. The index constants below follow array order, not their own
         * listing order: textColor is 3 because it is the fourth entry, and textSize is 0.
         */
        public static final int[] Android = {android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHighlight, android.R.attr.textColorHint, android.R.attr.textColorLink};
        public static final int Android_android_textColor = 3;
        public static final int Android_android_textColorHighlight = 4;
        public static final int Android_android_textColorHint = 5;
        public static final int Android_android_textColorLink = 6;
        public static final int Android_android_textSize = 0;
        public static final int Android_android_textStyle = 2;
        public static final int Android_android_typeface = 1;

        /**
         * Three ids for color_picker, indexed 0 to 2 in the order listed.
         */
        public static final int[] color_picker = {2130837509, 2130837510, 2130837511};
        public static final int color_picker_center_color = 0;
        public static final int color_picker_center_radius = 1;
        public static final int color_picker_circle_radius = 2;

    }
}
