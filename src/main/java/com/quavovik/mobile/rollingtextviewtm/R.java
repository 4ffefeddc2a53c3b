package com.quavovik.mobile.rollingtextviewtm;

public final class R {
    public static final class attr {
        //用于配置单个字符滚动的时间
        public static final int durationRolling = 0x7f040164;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a RollingTextView.
         */
        public static final int[] RollingTextView = {
                0x01010034, 0x01010095, 0x01010097, 0x01010098,
                0x010100af, 0x0101014f, 0x01010161, 0x01010162,
                0x01010163, 0x01010164, 0x7f040164
        };
        /**
         * =======================================================================
         * Use this to insert a text appearance into a theme or style.  Set
         * textColor, textSize, and typeface properties.
         * =======================================================================
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#textAppearance}
         * attribute's value can be found in the {@link #RollingTextView} array.
         *
         *
         * <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         * or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         * @attr name android:textAppearance
         */
        public static final int RollingTextView_android_textAppearance = 0;
        /**
         * Default text typeface style.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#textStyle}
         * attribute's value can be found in the {@link #RollingTextView} array.
         *
         *
         * <p>May be one or more (separated by '|') of the following constant values.
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>normal</code></td><td>0</td><td></td></tr>
         * <tr><td><code>bold</code></td><td>1</td><td></td></tr>
         * <tr><td><code>italic</code></td><td>2</td><td></td></tr>
         * </table>
         * @attr name android:textStyle
         */
        public static final int RollingTextView_android_textStyle = 2;
        /**
         * Size of text.  Recommended dimension type for text is "sp" for scaled-pixels (example: 15sp).
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#textSize}
         * attribute's value can be found in the {@link #RollingTextView} array.
         *
         *
         * <p>May be a size value, which is a floating point number appended with a
         * unit such as "<code>14.5sp</code>".
         * Available units are: px (pixels), dp (density-independent pixels),
         * sp (scaled pixels based on preferred font size),
         * in (inches), and mm (millimeters).
         * @attr name android:textSize
         */
        public static final int RollingTextView_android_textSize = 1;
        /**
         * Default text color.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#textColor}
         * attribute's value can be found in the {@link #RollingTextView} array.
         *
         *
         * <p>Must be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         * or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         *
         *
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * @attr name android:textColor
         */
        public static final int RollingTextView_android_textColor = 3;
        /**
         * Standard gravity constant that a child can supply to its parent.
         * Defines how to place the view, both its x- and y-axis, within its
         * enclosing view group.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#gravity}
         * attribute's value can be found in the {@link #RollingTextView} array.
         *
         *
         * <p>May be one or more (separated by '|') of the following constant values.
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         * <tr><td><code>top</code></td><td>0x30</td><td>Push object to the top of its container, not
        changing its size.</td></tr>
         * <tr><td><code>bottom</code></td><td>0x50</td><td>Push object to the bottom of its container, not
        changing its size.</td></tr>
         * <tr><td><code>left</code></td><td>0x03</td><td>Push object to the left of its container, not
        changing its size.</td></tr>
         * <tr><td><code>right</code></td><td>0x05</td><td>Push object to the right of its container, not
        changing its size.</td></tr>
         * <tr><td><code>center_vertical</code></td><td>0x10</td><td>Place object in the vertical center of its container,
        not changing its size.</td></tr>
         * <tr><td><code>fill_vertical</code></td><td>0x70</td><td>Grow the vertical size of the object if needed so it
        completely fills its container.</td></tr>
         * <tr><td><code>center_horizontal</code></td><td>0x01</td><td>Place object in the horizontal center of its container,
        not changing its size.</td></tr>
         * <tr><td><code>fill_horizontal</code></td><td>0x07</td><td>Grow the horizontal size of the object if needed so it
        completely fills its container.</td></tr>
         * <tr><td><code>center</code></td><td>0x11</td><td>Place the object in the center of its container in both the
        vertical and horizontal axis, not changing its size.</td></tr>
         * <tr><td><code>fill</code></td><td>0x77</td><td>Grow the horizontal and vertical size of the object if
        needed so it completely fills its container.</td></tr>
         * <tr><td><code>clip_vertical</code></td><td>0x80</td><td>Additional option that can be set to have the top
        and/or bottom edges of the child clipped to its container's
        bounds.
        The clip will be based on the vertical gravity: a top gravity will clip the bottom
        edge, a bottom gravity will clip the top edge, and neither will clip both edges.</td></tr>
         * <tr><td><code>clip_horizontal</code></td><td>0x08</td><td>Additional option that can be set to have the left
        and/or right edges of the child clipped to its container's
        bounds.
        The clip will be based on the horizontal gravity: a left gravity will clip the right
        edge, a right gravity will clip the left edge, and neither will clip both edges.</td></tr>
         * <tr><td><code>start</code></td><td>0x00800003</td><td>Push object to the beginning of its container, not changing its size.</td></tr>
         * <tr><td><code>end</code></td><td>0x00800005</td><td>Push object to the end of its container, not changing its size.</td></tr>
         * </table>
         *
         *
         * <p>May be a reference to another resource, in the form "<code>@[+][package:]type:name</code>"
         * or to a theme attribute in the form "<code>?[package:][type:]name</code>".
         * @attr name android:gravity
         */
        public static final int RollingTextView_android_gravity = 4;
        /**
         * Place a shadow of the specified color behind the text.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#shadowColor}
         * attribute's value can be found in the {@link #RollingTextView} array.
         *
         *
         * <p>May be a color value, in the form of "<code>#<i>rgb</i></code>", "<code>#<i>argb</i></code>",
         * "<code>#<i>rrggbb</i></code>", or "<code>#<i>aarrggbb</i></code>".
         * @attr name android:shadowColor
         */
        public static final int RollingTextView_android_shadowColor = 6;
        /**
         * Horizontal offset of the text shadow.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#shadowDx}
         * attribute's value can be found in the {@link #RollingTextView} array.
         * @attr name android:shadowDx
         */
        public static final int RollingTextView_android_shadowDx = 7;
        /**
         * Vertical offset of the text shadow.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#shadowDy}
         * attribute's value can be found in the {@link #RollingTextView} array.
         * @attr name android:shadowDy
         */
        public static final int RollingTextView_android_shadowDy = 8;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#shadowRadius}
         * attribute's value can be found in the {@link #RollingTextView} array.
         * @attr name android:shadowRadius
         */
        public static final int RollingTextView_android_shadowRadius = 9;
        /**
         * Text to display.
         *
         *
         * <p>This symbol is the offset where the {@link android.R.attr#text}
         * attribute's value can be found in the {@link #RollingTextView} array.
         * @attr name android:text
         */
        public static final int RollingTextView_android_text = 5;
        /**
         * 用于配置单个字符滚动的时间
         *
         * <p>This symbol is the offset where the {@link com.quavovik.mobile.rollingtextviewtm.R.attr#durationRolling}
         * attribute's value can be found in the {@link #RollingTextView} array.
         * @attr name com.quavovik.mobile.rollingtextviewtm:durationRolling
         */
        public static final int RollingTextView_durationRolling = 10;
    }
}
