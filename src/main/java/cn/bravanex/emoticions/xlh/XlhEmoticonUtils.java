/*
 * Builds the xlh emoticons from two arrays that run in parallel: the tag at index i of TEXTS goes
 * with the image at index i of RES_IDS.
 */
package cn.bravanex.emoticions.xlh;

import java.util.ArrayList;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * The xlh emoticon set, one per image of this package.
 */
public class XlhEmoticonUtils {

    /**
     * Must keep the same length and order as RES_IDS. getEmoticonList reads both arrays up to
     * TEXTS.length, and XlhResolverFactory returns the image at the index of the matching tag, so
     * a shift in either array pairs tags with the wrong images.
     */
    static final String[] TEXTS = {"[悲催]", "[被电]", "[崩溃]", "[别烦我]", "[不好意思]", "[不想上班]", "[得意地笑]", "[给劲]", "[好爱哦]",
            "[好棒]", "[好囧]", "[好喜欢]", "[hold住]", "[杰克逊]", "[纠结]", "[巨汗]", "[抠鼻屎]", "[困死了]",
            "[雷锋]", "[泪流满面]", "[玫瑰]", "[噢耶]", "[霹雳]", "[悄悄]", "[丘比特]", "[求关注]", "[群体围观]",
            "[甩甩手]", "[偷乐]", "[推荐]", "[相互膜拜]", "[想一想]", "[笑哈哈]", "[羞嗒嗒]", "[许愿]", "[有压力]",
            "[赞啊]", "[躁狂症]", "[震惊]", "[转发]"};
    static final int[] RES_IDS = {R.mipmap.lxh_beicui, R.mipmap.lxh_beidian, R.mipmap.lxh_bengkui,
            R.mipmap.lxh_biefanwo, R.mipmap.lxh_buhaoyisi, R.mipmap.lxh_buxiangshangban,
            R.mipmap.lxh_deyidexiao, R.mipmap.lxh_geijin, R.mipmap.lxh_haoaio,
            R.mipmap.lxh_haobang, R.mipmap.lxh_haojiong, R.mipmap.lxh_haoxihuan,
            R.mipmap.lxh_holdzhu, R.mipmap.lxh_jiekexun, R.mipmap.lxh_jiujie,
            R.mipmap.lxh_juhan, R.mipmap.lxh_koubishi, R.mipmap.lxh_kunsile,
            R.mipmap.lxh_leifeng, R.mipmap.lxh_leiliumanmian, R.mipmap.lxh_meigui,
            R.mipmap.lxh_oye, R.mipmap.lxh_pili, R.mipmap.lxh_qiaoqiao, R.mipmap.lxh_qiubite,
            R.mipmap.lxh_qiuguanzhu, R.mipmap.lxh_quntiweiguan, R.mipmap.lxh_shuaishuaishou,
            R.mipmap.lxh_toule, R.mipmap.lxh_tuijian, R.mipmap.lxh_xianghumobai,
            R.mipmap.lxh_xiangyixiang, R.mipmap.lxh_xiaohaha, R.mipmap.lxh_xiudada,
            R.mipmap.lxh_xuyuan, R.mipmap.lxh_youyali, R.mipmap.lxh_zana,
            R.mipmap.lxh_zaokuangzheng, R.mipmap.lxh_zhenjing, R.mipmap.lxh_zhuanfa};

    /**
     * Returns a new list on each call, in array order, which is the order the emoticons appear in
     * a page set's grid.
     */
    public static ArrayList<Emoticon> getEmoticonList() {
        ArrayList<Emoticon> list = new ArrayList<>();
        for (int i = 0; i < TEXTS.length; i++) {
            list.add(new Emoticon(TEXTS[i], RES_IDS[i]));
        }
        return list;
    }
}
