package cn.bravanex.chatkeyboard.lib.callback;

import cn.bravanex.emoticons.emoticons.Emoticon;

/**
 * Taps on the emoticon keyboard: an emoticon of page set `page`, or an operation key such as
 * "DELETE_OPERATION".
 */
public interface OnEmoticonClickListener {
    void onEmoticonClick(Emoticon emoticon, int position, int page);

    void onOperation(String operation);
}
