/*
 * Converts Chinese characters to pinyin with a syllable table keyed by GB2312 code. At
 * construction, the table string is parsed into two parallel arrays, codes and spells. convert
 * encodes one character as GB2312, turns the two bytes into one code, and binary-searches for the
 * last table code not above it. getSelling applies convert to each character and joins the
 * results. The instance is a lazily built singleton, so the table is parsed only once.
 */
package com.pelnelix.ventures.express.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音。GB2312 的一级汉字（B0A1-D7F9）按拼音排列，TABLE 记下每个音节第一个字的编码（十六进制）
 * 和这个音节；一个字的拼音就是编码不大于它的最后一个音节。其它字符（字母、数字、二级汉字）原样保留
 */
public class CharacterParser {

    /**
     * Space-separated entries of four hex digits followed by a syllable; "b0a3ai" becomes code
     * 0xB0A3 (45219) and syllable "ai". Entries must stay in ascending code order because convert
     * binary-searches them.
     */
    private static final String TABLE = ""
            + "b0a1a b0a3ai b0b0an b0b9ang b0bcao b0c5ba b0d7bai b0dfban b0eebang b0fabao b1adbei b1bcben "
            + "b1c0beng b1c6bi b1debian b1eabiao b1eebie b1f2bin b1f8bing b2a3bo b2b8bu b2c1ca b2c2cai b2cdcan "
            + "b2d4cang b2d9cao b2dece b2e3ceng b2e5cha b2f0chai b2f5chan b2fdchang b3acchao b3b5che b3bbchen "
            + "b3c5cheng b3d4chi b3e4chong b3e9chou b3f5chu b4a7chuai b4a8chuan b4afchuang b4b5chui b4bachun "
            + "b4c1chuo b4c3ci b4cfcong b4d5cou b4d6cu b4dacuan b4ddcui b4e5cun b4e8cuo b4eeda b4f4dai b5a2dan "
            + "b5b1dang b5b6dao b5c2de b5c5deng b5ccdi b5dfdian b5efdiao b5f8die b6a1ding b6aadiu b6abdong "
            + "b6b5dou b6bddu b6cbduan b6d1dui b6d5dun b6deduo b6eae b6f7en b6f8er b7a2fa b7aafan b7bbfang "
            + "b7c6fei b7d2fen b7e1feng b7f1fou b7f2fu b8c1ga b8c3gai b8c9gan b8d4gang b8ddgao b8e7ge b8f8gei "
            + "b8f9gen b8fbgeng b9a4gong b9b3gou b9bcgu b9cegua b9d4guai b9d7guan b9e2guang b9e5gui b9f5gun "
            + "b9f8guo b9feha baa1hai baa8han babbhang babehao bac7he bad9hei badbhen badfheng bae4hong "
            + "baedhou baf4hu bba8hua bbb1huai bbb6huan bbc4huang bbd2hui bbe7hun bbedhuo bbf7ji bccejia "
            + "bcdfjian bda9jiang bdb6jiao bdd2jie bdedjin bea3jing bebcjiong bebejiu becfju bee8juan beefjue "
            + "bef9jun bfa6ka bfaakai bfafkan bfb5kang bfbckao bfc0ke bfcfken bfd3keng bfd5kong bfd9kou bfddku "
            + "bfe4kua bfe9kuai bfedkuan bfefkuang bff7kui c0a4kun c0a8kuo c0acla c0b3lai c0b6lan c0c5lang "
            + "c0cclao c0d6le c0d7lei c0e2leng c0e5li c1a9lia c1aalian c1b8liang c1c3liao c1d0lie c1d5lin "
            + "c1e1ling c1efliu c1falong c2a5lou c2ablu c2cdluan c2d3lue c2d5lun c2dcluo c2e8ma c2f1mai "
            + "c2f7man c3a2mang c3a8mao c3b4me c3b5mei c3c5men c3c8meng c3d0mi c3demian c3e7miao c3efmie "
            + "c3f1min c3f7ming c3fdmiu c3femo c4b1mou c4b4mu c4c3na c4canai c4cfnan c4d2nang c4d3nao c4d8ne "
            + "c4d9nei c4dbnen c4dcneng c4ddni c4e8nian c4efniang c4f1niao c4f3nie c4fanin c4fbning c5a3niu "
            + "c5a7nong c5abnu c5afnuan c5b0nue c5b2nuo c5b6o c5b7ou c5bepa c5c4pai c5capan c5d2pang c5d7pao "
            + "c5depei c5e7pen c5e9peng c5f7pi c6aapian c6aepiao c6b2pie c6b4pin c6b9ping c6c2po c6capou "
            + "c6cbpu c6daqi c6feqia c7a3qian c7b9qiang c7c1qiao c7d2qie c7d5qin c7e0qing c7edqiong c7efqiu "
            + "c7f7qu c8a6quan c8b3que c8b9qun c8bbran c8bfrang c8c4rao c8c7re c8c9ren c8d3reng c8d5ri "
            + "c8d6rong c8e0rou c8e3ru c8edruan c8efrui c8f2run c8f4ruo c8f6sa c8f9sai c8fdsan c9a3sang "
            + "c9a6sao c9aase c9adsen c9aeseng c9afsha c9b8shai c9bashan c9cashang c9d2shao c9ddshe c9e9shen "
            + "c9f9sheng caa6shi cad5shou cadfshu cba2shua cba4shuai cba8shuan cbaashuang cbaeshui cbb1shun "
            + "cbb5shuo cbb9si cbc9song cbd1sou cbd5su cbe1suan cbe4sui cbefsun cbf2suo cbfata cca5tai ccaetan "
            + "ccc0tang cccdtao ccd8te ccd9teng ccddti ccectian ccf4tiao ccf9tie ccfcting cda8tong cdb5tou "
            + "cdb9tu cdc4tuan cdc6tui cdcctun cdcftuo cddawa cde1wai cde3wan cdf4wang cdfewei cec1wen "
            + "cecbweng cecewo ced7wu cef4xi cfb9xia cfc6xian cfe0xiang cff4xiao d0a8xie d0bdxin d0c7xing "
            + "d0d6xiong d0ddxiu d0e6xu d0f9xuan d1a5xue d1abxun d1b9ya d1c9yan d1eayang d1fbyao d2acye d2bbyi "
            + "d2f0yin d3a2ying d3b4yo d3b5yong d3c4you d3d8yu d4a7yuan d4bbyue d4c5yun d4d1za d4d4zai d4dbzan "
            + "d4dfzang d4e2zao d4f0ze d4f4zei d4f5zen d4f6zeng d4fazha d5aazhai d5b0zhan d5c1zhang d5d0zhao "
            + "d5dazhe d5e4zhen d5f4zheng d6a5zhi d6d0zhong d6dbzhou d6e9zhu d7a7zhuai d7a8zhuan d7aezhuang "
            + "d7b6zhui d7bbzhun d7bdzhuo d7c8zi d7d7zong d7dezou d7e2zu d7eazuan d7eczui d7f0zun d7f2zuo ";

    private static CharacterParser instance;

    private final int[] codes;
    private final String[] spells;
    private final Charset gb2312 = Charset.forName("GB2312");

    protected CharacterParser() {
        // trim drops the trailing space, so split yields no empty item that would fail
        // substring(0, 4).
        String[] items = TABLE.trim().split(" ");
        codes = new int[items.length];
        spells = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            codes[i] = Integer.parseInt(items[i].substring(0, 4), 16);
            spells[i] = items[i].substring(4);
        }
    }

    /**
     * Synchronized so two first callers cannot both build and parse the table.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * 一个字的拼音；不是一级汉字时返回它本身
     */
    public String convert(String chs) {
        // Characters GB2312 cannot encode become a one-byte replacement, and ASCII is one byte, so
        // both leave at the length check.
        byte[] bytes = chs.getBytes(gb2312);
        if (bytes.length != 2) {
            return chs;
        }
        // The & 0xff masks undo Java's signed bytes. Bytes B0 and A3 give 0xB000 | 0xA3 = 0xB0A3.
        int code = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
        // Codes below the first entry or above the level-one range are returned unchanged; without
        // the upper bound, every higher code would map to the last syllable.
        if (code < codes[0] || code > 0xD7F9) {
            return chs;
        }
        int low = 0;
        int high = codes.length - 1;
        // The loop keeps codes[low] <= code. Rounding mid up makes low = mid always move forward,
        // so it ends with the last entry not above the code. For example, 0xB0A2 lies between b0a1
        // and b0a3 and resolves to "a".
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (codes[mid] <= code) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return spells[low];
    }

    /**
     * 整个词的拼音，如 "顺丰速运" 为 "shunfengsuyun"
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        // Each UTF-16 unit is converted on its own, so letters and digits pass through between the
        // syllables.
        for (int i = 0; i < chs.length(); i++) {
            buffer.append(convert(chs.substring(i, i + 1)));
        }
        return buffer.toString();
    }
}
