/*
 * Maps an xlh tag to its image by searching TEXTS in a straight line.
 */
package cn.bravanex.emoticions.xlh;

import cn.bravanex.emoticons.emoticons.ResolverFactory;

/**
 * Resolves the tags of the xlh set.
 */
public class XlhResolverFactory implements ResolverFactory {

    public static XlhResolverFactory create() {
        return new XlhResolverFactory();
    }

    @Override
    public int resolve(String text) {
        for (int i = 0; i < XlhEmoticonUtils.TEXTS.length; i++) {
            if (XlhEmoticonUtils.TEXTS[i].equals(text)) {
                return XlhEmoticonUtils.RES_IDS[i];
            }
        }
        // Returning 0 means the tag is not in this set, and XEmoticon then asks the next resolver.
        return 0;
    }
}
