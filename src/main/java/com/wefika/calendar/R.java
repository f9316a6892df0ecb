package com.wefika.calendar;

public final class R {
    public final static class attr {
        public static final int calendarViewStyle = 2130968672;

        public static final int customFont = 2130968762;
        public static final int state_current = 2130969085;
    }

    public final static class color {
        public static final int colorCalBg = 2131099694;
        public static final int colorCurrentDate = 2131099697;
        public static final int colorGreen = 2131099703;
        public static final int colorTransperent = 2131099717;
        public static final int text_calendar = 2131099833;
        public static final int text_light = 2131099834;
        public static final int text_normal = 2131099835;
        public static final int text_super_light = 2131099836;
    }

    public final static class drawable {
        public static final int bg_btn_calendar = 2131230827;
        public static final int bg_btn_calendar_activated  = 2131230828;
        public static final int bg_btn_calendar_activated_current_date = 2131230829;
        public static final int bg_btn_calendar_activated_current_date_mul = 2131230830;
        public static final int bg_btn_calendar_activated_mul = 2131230831;
        public static final int bg_btn_calendar_activated_mulwhite = 2131230832;
        public static final int bg_btn_calendar_activated_ordered_date = 2131230833;
        public static final int bg_btn_calendar_activated_ordered_date_mul = 2131230834;
        public static final int bg_btn_calendar_mul = 2131230835;
        public static final int bg_btn_calendar_mulwhite = 2131230836;
        public static final int bg_btn_calendar_pressed = 2131230837;
        public static final int bg_btn_calendar_pressed_mul = 2131230838;
        public static final int bg_btn_calendar_pressed_mulwhite = 2131230839;
        public static final int bg_calendar_stroke = 2131230840;
        public static final int ic_arrow_left = 2131230898;
        public static final int ic_arrow_left_disabled = 2131230899;
        public static final int ic_arrow_left_normal = 2131230900;
        public static final int ic_arrow_left_pressed = 2131230901;
        public static final int ic_arrow_right = 2131230902;
        public static final int ic_arrow_right_disabled = 2131230903;
        public static final int ic_arrow_right_normal = 2131230904;
        public static final int ic_arrow_right_pressed = 2131230905;
    }

    public final static class id {
        public static final int days = 2131296346;
        public static final int header = 2131296400;
        public static final int next = 2131296514;
        public static final int prev = 2131296532;
        public static final int selection_title = 2131296601;
        public static final int title = 2131296649;
        public static final int weeks = 2131296836;
    }

    public final static class layout {
        public static final int calendar_layout = 2131492954;
        public static final int day_layout = 2131492963;
        public static final int week_layout = 2131493043;
    }

    public static final class string {
        public final static int font_light = 2131624006;
        public final static int font_light_italic = 2131624007;
        public final static int font_regular = 2131624008;
        public final static int font_regular_italic = 2131624009;
        public final static int font_semibold = 2131624010;

        public final static int time_next = 2131624246;
        public final static int time_prev = 2131624247;
    }

    public static final class style {
        public static final int CalendarStyle = 2131689671;
        public static final int CalendarTheme = 2131689672;
    }

    public final static class styleable {
        public static final int views_cutom_customFont = 0;

        public static final int day_state_current = 0;

        public static final int[] day = new int[]{2130969085};// = state_current
        public static final int[] views_cutom = new int[]{2130968762};// = customFont
    }
}
