package com.lanravan.zombies;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrow_down=0x7f020000;
        public static final int arrow_up=0x7f020001;
        public static final int btn_open=0x7f020002;
        public static final int btn_share=0x7f020003;
        public static final int cross=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int img_btn_open=0x7f020006;
        public static final int img_btn_open_h=0x7f020007;
        public static final int img_btn_share=0x7f020008;
        public static final int img_btn_share_d=0x7f020009;
        public static final int img_btn_share_h=0x7f02000a;
        public static final int splash_background=0x7f02000b;
        public static final int toolbar_background=0x7f02000c;
        public static final int zombie1=0x7f02000d;
        public static final int zombie10=0x7f02000e;
        public static final int zombie11=0x7f02000f;
        public static final int zombie12=0x7f020010;
        public static final int zombie13=0x7f020011;
        public static final int zombie14=0x7f020012;
        public static final int zombie15=0x7f020013;
        public static final int zombie16=0x7f020014;
        public static final int zombie2=0x7f020015;
        public static final int zombie3=0x7f020016;
        public static final int zombie4=0x7f020017;
        public static final int zombie5=0x7f020018;
        public static final int zombie6=0x7f020019;
        public static final int zombie7=0x7f02001a;
        public static final int zombie8=0x7f02001b;
        public static final int zombie9=0x7f02001c;
    }
    public static final class id {
        public static final int barRotate=0x7f050009;
        public static final int barScale=0x7f050008;
        public static final int btnOpen=0x7f050002;
        public static final int btnShare=0x7f050001;
        public static final int canvas=0x7f050007;
        public static final int gallery=0x7f05000a;
        public static final int img2=0x7f050005;
        public static final int pnlHome=0x7f050000;
        public static final int pnlSplash=0x7f050003;
        public static final int pnlView=0x7f050006;
        public static final int txt1=0x7f050004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class string {
        public static final int app_file_name=0x7f04000b;
        public static final int app_folder_name=0x7f04000a;
        public static final int app_name=0x7f040001;
        public static final int fromCamera=0x7f040003;
        public static final int fromGallery=0x7f040002;
        public static final int main_name=0x7f040000;
        public static final int msg_loading=0x7f040009;
        public static final int msg_saving=0x7f04000e;
        public static final int msg_splash=0x7f040005;
        public static final int package_name=0x7f04000f;
        public static final int save_to_file=0x7f040004;
        public static final int share_body=0x7f04000d;
        public static final int share_subject=0x7f04000c;
        public static final int toast_hint1=0x7f040008;
        public static final int toast_hint2=0x7f040007;
        public static final int toast_spash=0x7f040006;
    }
    public static final class styleable {
        public static final int[] MainActivity={
            0x0101004c
        };
        public static final int MainActivity_android_galleryItemBackground=0;
    }
}
