package me.bravanex.android.rvhelper;

public final class R {
    public static final class drawable {
        public static final int rvhelper_ic_empty = 0x7F0803DA;
        public static final int rvhelper_ic_fail = 0x7F0803DB;
    }

    public static final class layout {
        public static final int rvhelper_adapter_default_empty = 0x7F0B0258;
        public static final int rvhelper_adapter_default_error = 0x7F0B0259;
        public static final int rvhelper_adapter_default_foot_view = 0x7F0B025A;
        public static final int rvhelper_adapter_default_loading = 0x7F0B025B;
    }

    public static final class string {
        public static final int rv_helper_loading_more = 0x7F1001AC;
        public static final int rv_helper_loading_more_fail = 0x7F1001AD;
        public static final int rv_helper_loading_no_more = 0x7F1001AE;
        public static final int rv_helper_error = 0x7F1001AB;
        public static final int rv_helper_no_data = 0x7F1001AF;
    }

}
