/*
 * Gives violation-inquiry code one lazily created instance of this subclass, built on the first
 * synchronized getInstance call and reused afterwards.
 */
package com.pelnelix.ventures.violation.inquiry.utils;

/**
 * 与快递查询共用的汉字转拼音
 */
public class CharacterParser extends com.pelnelix.ventures.express.utils.CharacterParser {

    private static CharacterParser instance;

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }
}
