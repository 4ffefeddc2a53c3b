/*
 * Builds the built-in emoticons from two arrays that run in parallel, TEXTS and RES_IDS, paired by
 * index.
 */
package cn.bravanex.emoticons.def;

import java.util.ArrayList;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * The built-in emoticon set.
 */
public class DefEmoticonUtils {

    /**
     * Must match RES_IDS in length and order, because both the list built here and
     * DefResolverFactory pair the two arrays by index.
     */
    static final String[] TEXTS = {"[微笑]", "[哈哈]", "[嘻嘻]", "[可爱]", "[偷笑]", "[吃惊]", "[汗]",
            "[晕]", "[睡觉]", "[可怜]", "[哭]", "[伤心]", "[怒]", "[鄙视]", "[赞]", "[心]"};
    static final int[] RES_IDS = {R.mipmap.d_weixiao, R.mipmap.d_haha, R.mipmap.d_xixi,
            R.mipmap.d_keai, R.mipmap.d_touxiao, R.mipmap.d_chijing, R.mipmap.d_han, R.mipmap.d_yun,
            R.mipmap.d_shuijiao, R.mipmap.d_kelian, R.mipmap.d_ku, R.mipmap.d_shangxin, R.mipmap.d_nu,
            R.mipmap.d_bishi, R.mipmap.d_zan, R.mipmap.d_xin};

    public static ArrayList<Emoticon> getEmoticonList() {
        ArrayList<Emoticon> list = new ArrayList<>();
        for (int i = 0; i < TEXTS.length; i++) {
            list.add(new Emoticon(TEXTS[i], RES_IDS[i]));
        }
        return list;
    }
}
