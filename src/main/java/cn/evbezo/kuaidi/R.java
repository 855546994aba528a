package cn.evbezo.kuaidi;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int btnquery=0x7f020000;
        public static final int cry=0x7f020001;
        public static final int delete=0x7f020002;
        public static final int edit=0x7f020003;
        public static final int historydata=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int nodata=0x7f020006;
        public static final int splash=0x7f020007;
        public static final int wuliu=0x7f020008;
    }
    public static final class id {
        public static final int MyListItem=0x7f07000d;
        public static final int adLayout=0x7f070004;
        public static final int adLayout2=0x7f070000;
        public static final int container=0x7f07000b;
        public static final int editNumber=0x7f070006;
        public static final int imgBtnQuery=0x7f070007;
        public static final int imgHistoryData=0x7f070001;
        public static final int imgHistoryDelete=0x7f070013;
        public static final int imgHistoryQuery=0x7f070012;
        public static final int imgNoData=0x7f070002;
        public static final int imgSplash=0x7f07000c;
        public static final int imgTip=0x7f070009;
        public static final int lstHistory=0x7f070003;
        public static final int lstMsg=0x7f07000a;
        public static final int spinner1=0x7f070005;
        public static final int tvCompanyName=0x7f07000e;
        public static final int tvContent=0x7f070015;
        public static final int tvExpressNo=0x7f07000f;
        public static final int tvHistory=0x7f070008;
        public static final int tvLastQueryTime=0x7f070011;
        public static final int tvTime=0x7f070014;
        public static final int tvTotalCount=0x7f070010;
    }
    public static final class layout {
        public static final int activity_history=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_splash=0x7f030002;
        public static final int custom_listview_history=0x7f030003;
        public static final int custom_listview_main=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
