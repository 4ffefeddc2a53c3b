package cn.bravanex.emoticions.xlh;

public final class R {
    public R() {
    }

    public static final class mipmap {
        public static final int lxh_beicui = 2131558688;
        public static final int lxh_beidian = 2131558689;
        public static final int lxh_bengkui = 2131558690;
        public static final int lxh_biefanwo = 2131558691;
        public static final int lxh_buhaoyisi = 2131558692;
        public static final int lxh_buxiangshangban = 2131558693;
        public static final int lxh_deyidexiao = 2131558694;
        public static final int lxh_geijin = 2131558695;
        public static final int lxh_haoaio = 2131558696;
        public static final int lxh_haobang = 2131558697;
        public static final int lxh_haojiong = 2131558698;
        public static final int lxh_haoxihuan = 2131558699;
        public static final int lxh_holdzhu = 2131558700;
        public static final int lxh_jiekexun = 2131558701;
        public static final int lxh_jiujie = 2131558702;
        public static final int lxh_juhan = 2131558703;
        public static final int lxh_koubishi = 2131558704;
        public static final int lxh_kunsile = 2131558705;
        public static final int lxh_leifeng = 2131558706;
        public static final int lxh_leiliumanmian = 2131558707;
        public static final int lxh_meigui = 2131558708;
        public static final int lxh_oye = 2131558709;
        public static final int lxh_pili = 2131558710;
        public static final int lxh_qiaoqiao = 2131558711;
        public static final int lxh_qiubite = 2131558712;
        public static final int lxh_qiuguanzhu = 2131558713;
        public static final int lxh_quntiweiguan = 2131558714;
        public static final int lxh_shuaishuaishou = 2131558715;
        public static final int lxh_toule = 2131558716;
        public static final int lxh_tuijian = 2131558717;
        public static final int lxh_xianghumobai = 2131558718;
        public static final int lxh_xiangyixiang = 2131558719;
        public static final int lxh_xiaohaha = 2131558720;
        public static final int lxh_xiudada = 2131558721;
        public static final int lxh_xuyuan = 2131558722;
        public static final int lxh_youyali = 2131558723;
        public static final int lxh_zana = 2131558724;
        public static final int lxh_zaokuangzheng = 2131558725;
        public static final int lxh_zhenjing = 2131558726;
        public static final int lxh_zhuanfa = 2131558727;

        public mipmap() {
        }
    }
}
