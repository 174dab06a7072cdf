/*
 * Gathers integer resource identifiers into nested holder classes by kind (dimensions, view ids,
 * colors, booleans, integers, layouts, strings and attributes), so callers refer to them by name
 * instead of raw numbers. Styleable builds attribute arrays from Attr constants and from Android
 * platform attributes, and pairs each array with index constants that give each attribute's
 * position in it. Every field is static final and there are no methods or mutable state, so values
 * are read directly and no call order applies.
 */
package com.drateria.resources;

/**
 * 资源 ID 常量
 */
public final class ResourceIds {
    /**
     * 尺寸资源 ID
     */
    public static final class Dimen {
        /**
         * Only the number identifies the resource: renaming a field changes nothing but the Java
         * name, while editing a number changes what any lookup through that field refers to.
         */
        public static final int title_search_center = 2131296519;
        
        public static final int title_radio_center = 2131296518;

        public static final int title_text_center = 2131296520;

        public static final int title_text_left = 2131296521;

        public static final int title_text_right = 2131296522;

        public static final int default_circle_indicator_radius = 2131296268;

        public static final int default_circle_indicator_stroke_width = 2131296269;

    }

    /**
     * 控件 ID
     */
    public static final class Id {

        /**
         * Field names are used as they stand; lookups through these values depend only on the
         * numbers.
         */
        public static final int rg_title = 2131558836;

        public static final int rb_title_left = 2131558837;

        public static final int rb_title_right = 2131558838;

        public static final int ll_search = 2131558841;

        public static final int et_search = 2131558842;

        public static final int tv_search = 2131558843;
        
        public static final int tv_left = 2131558833;

        public static final int tv_title = 2131558835;

        public static final int tv_right = 2131558840;

        public static final int iv_loading = 2131558839;

        public static final int ll_title = 2131558688;

        public static final int iv_left_tip = 2131558834;

        /**
         * Id.title and Layout.title share a simple name but hold different values in different
         * holders, so callers must qualify which one they mean.
         */
        public static final int title = 2131558435;

    }

    /**
     * 颜色资源 ID
     */
    public static final class Color2 {

        /**
         * Entries without a comment here are known only by their field names, so nothing beyond
         * the number is implied.
         */
        public static final int default_circle_indicator_stroke_color = 2131492910;

        public static final int default_circle_indicator_fill_color = 2131492908;

        public static final int default_circle_indicator_page_color = 2131492909;

        public static final int addschedule_right_textview_color = 2131492867;

        public static final int settingbg = 2131492942;

        /**
         * 文件列表text的颜色
         */
        public static final int file_list_textcolor = 2131492916;

        /**
         * 透明色
         */
        public static final int transparent = 2131492977;

        /**
         * 黑色
         */
        public static final int black = 2131492897;

        /**
         * 半透明
         */
        public static final int translucent = 2131492976;

        /**
         * 白色
         */
        public static final int white = 2131492985;

        /**
         * 灰色
         */
        public static final int gray = 2131492917;

        /**
         * 红色
         */
        public static final int red = 2131492938;

        /**
         * 蓝色
         */
        public static final int blue = 2131492899;

        public static final int divider_color = 2131492912;

        /**
         * edittext的hint文字颜色
         */
        public static final int edittext_hint_colot = 2131492913;

        /**
         * 标题背景色
         */
        public static final int title_bg = 2131492970;

        /**
         * 标题文字色
         */
        public static final int title_text = 2131492973;

        /**
         * 标题文字默认颜色
         */
        public static final int title_text_normal = 2131492974;

        /**
         * 标题文字点击颜色
         */
        public static final int title_text_pressed = 2131492975;

        /**
         * 搜索框文字色
         */
        public static final int title_search_text = 2131492971;

        /**
         * 搜索框提示文字色
         */
        public static final int title_search_text_hint = 2131492972;

        /**
         * 详情页按下颜色
         */
        public static final int details_pressed_color = 2131492911;

        public static final int familyinfo_bg = 2131492915;

        /**
         * listview item点击时的选择器颜色
         */
        public static final int listSelector = 2131492932;

        /**
         * 引导页面，app描述信息文字颜色
         */
        public static final int color_guide_app_describe = 2131492905;

        public static final int color_audio_hear = 2131492902;

        public static final int color_audio_nohear = 2131492903;

        /**
         * 发送按钮颜色
         */
        public static final int color_audio_send = 2131492904;
    }

    /**
     * 布尔资源 ID
     */
    public static final class Bool {
        /**
         * These are resource identifiers, not the boolean values themselves.
         */
        public static final int default_circle_indicator_centered = 2131427328;

        public static final int default_circle_indicator_snap = 2131427329;
    }

    /**
     * 整数资源 ID
     */
    public static final class Integer {
        /**
         * Inside ResourceIds the simple name Integer means this nested class rather than
         * java.lang.Integer, so code added here that needs the wrapper type must write
         * java.lang.Integer in full.
         */
        public static final int default_circle_indicator_orientation = 2131623936;
    }

    /**
     * 布局资源 ID
     */
    public static final class Layout {

        /* 滑动返回layout */
        public static final int baseactivity_swipeback_layout = 2130968607;

        /** 标题通用layout */
        public static final int title = 2130968662;

    }

    /**
     * 自定义属性数组及其下标
     */
    public static final class Styleable {

        /**
         * The element order is what the CirclePageIndicator_* index constants below rely on:
         * position 0 is android.R.attr.orientation, 1 is android.R.attr.background, then the Attr
         * entries in the order listed. Platform and Attr ids can share one array because both are
         * plain int constants. Reordering or inserting an element requires renumbering every index
         * that follows it.
         */
        public static final int[] CirclePageIndicator = {
                android.R.attr.orientation, android.R.attr.background,
                Attr.centered, Attr.strokeWidth, Attr.fillColor,
                Attr.pageColor, Attr.radius, Attr.snap,
                Attr.strokeColor };

        /**
         * Each index names a position in the array above; with nine elements the valid range is 0
         * to 8.
         */
        public static final int CirclePageIndicator_android_orientation = 0;

        public static final int CirclePageIndicator_android_background = 1;

        public static final int CirclePageIndicator_centered = 2;

        public static final int CirclePageIndicator_strokeWidth = 3;

        public static final int CirclePageIndicator_fillColor = 4;

        public static final int CirclePageIndicator_pageColor = 5;

        /**
         * Traced through the array, positions 2 to 8 hold centered, strokeWidth, fillColor,
         * pageColor, radius, snap and strokeColor, so radius lands at 6.
         */
        public static final int CirclePageIndicator_radius = 6;

        public static final int CirclePageIndicator_snap = 7;

        /**
         * strokeColor is the last of the nine elements, which is why this index is 8.
         */
        public static final int CirclePageIndicator_strokeColor = 8;

        /**
         * A one-element array, so its only valid index is 0.
         */
        public static final int[] SlidingMenu = { Attr.on_the_left_side_of_the_screen };

        public static final int SlidingMenu_on_the_left_side_of_the_screen = 0;

        /**
         * The order here differs from Attr's declaration order, where vpiCirclePageIndicatorStyle
         * comes last. The ViewPagerIndicator_* indices follow this array, not Attr.
         */
        public static final int[] ViewPagerIndicator = {
                Attr.vpiCirclePageIndicatorStyle,
                Attr.vpiIconPageIndicatorStyle,
                Attr.vpiLinePageIndicatorStyle,
                Attr.vpiTitlePageIndicatorStyle,
                Attr.vpiTabPageIndicatorStyle,
                Attr.vpiUnderlinePageIndicatorStyle };

        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;

        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;

        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;

        /**
         * For example, index 4 selects vpiTabPageIndicatorStyle, the fifth element of the array
         * above.
         */
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;

        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
    }

    /**
     * 动画及文字资源 ID
     */
    public static final class String {
        /**
         * Inside ResourceIds the simple name String means this nested class, so any text-typed
         * field added here must be declared as java.lang.String.
         */
        public static final int tran_next_enter = 2131034134;

        public static final int tran_next_exit = 2131034135;

        public static final int tran_last_enter = 2131034132;

        public static final int tran_last_exit = 2131034133;

        public static final int loading_data = 2131034121;
    }

    /**
     * 自定义属性 ID
     */
    public static final class Attr {
        /**
         * These are compile-time constants, so Styleable can use them in its array initializers
         * even though Attr is declared after it.
         */
        public static final int vpiIconPageIndicatorStyle = 2130772018;
        public static final int vpiLinePageIndicatorStyle = 2130772019;
        public static final int vpiTitlePageIndicatorStyle = 2130772020;
        public static final int vpiTabPageIndicatorStyle = 2130772021;
        public static final int vpiUnderlinePageIndicatorStyle = 2130772022;
        public static final int vpiCirclePageIndicatorStyle = 2130772017;
        /**
         * Whether or not the indicator should snap to the nearest page.
         */
        public static final int snap = 2130771979;

        /**
         * Color of the filled circle that represents the current page.
         */
        public static final int fillColor = 2130771976;

        /**
         * Color of the page indicator.
         */
        public static final int pageColor = 2130771977;

        /**
         * Radius of the circles.
         */
        public static final int radius = 2130771978;

        /**
         * An attribute id joins a Styleable array only where that array lists it explicitly;
         * adding a constant here does not change any array or index.
         */
        public static final int centered = 2130771968;

        public static final int rightPadding = 2130771969;

        public static final int selectedColor = 2130771970;

        public static final int strokeWidth = 2130771971;

        public static final int unselectedColor = 2130771972;

        /**
         * 滑动菜单添加自定义属性--- 属性在菜单的哪一边出现
         */
        public static final int on_the_left_side_of_the_screen = 2130772007;

        /**
         * Used as the final element of Styleable.CirclePageIndicator; moving it there means
         * updating CirclePageIndicator_strokeColor.
         */
        public static final int strokeColor = 2130771980;

    }

}
