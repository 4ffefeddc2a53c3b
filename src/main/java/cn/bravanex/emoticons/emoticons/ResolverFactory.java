package cn.bravanex.emoticons.emoticons;

/**
 * Finds the image of an emoticon tag; 0 when the tag is not one of its set.
 */
public interface ResolverFactory {
    int resolve(String text);
}
