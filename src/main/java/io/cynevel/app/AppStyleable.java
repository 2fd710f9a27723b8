package io.cynevel.app;

import io.cynevel.sdw.R;

/**
 * Attribute arrays that the custom views pass to obtainStyledAttributes. Each one is the
 * declare-styleable of the same name in res/values/attrs.xml, whose attributes are declared in
 * the index order the view reads them.
 */
public final class AppStyleable {
    public static final class StyleableIds {
        public static final int[] CornerLayout = R.styleable.CornerLayout;
        public static final int[] CustomTextView = R.styleable.CustomTextView;
        public static final int[] HeaderView = R.styleable.HeaderView;
        public static final int[] RoundButton = R.styleable.RoundButton;
        public static final int[] SmoothViewPager = R.styleable.SmoothViewPager;
    }
}
