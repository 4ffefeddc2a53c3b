/*
 * Maps a built-in tag to its image by searching TEXTS in a straight line.
 */
package cn.bravanex.emoticons.def;

import cn.bravanex.emoticons.emoticons.ResolverFactory;

/**
 * Resolves the tags of the built-in set.
 */
public class DefResolverFactory implements ResolverFactory {

    public static DefResolverFactory create() {
        return new DefResolverFactory();
    }

    @Override
    public int resolve(String text) {
        for (int i = 0; i < DefEmoticonUtils.TEXTS.length; i++) {
            if (DefEmoticonUtils.TEXTS[i].equals(text)) {
                return DefEmoticonUtils.RES_IDS[i];
            }
        }
        // Returning 0 means the tag is not in this set, and XEmoticon then asks the next resolver.
        return 0;
    }
}
