package com.pelbelio.news.mobile.live_xm.pojo;

/**
 * Reply to removing a star.
 */
public class DeletePraiseResult extends BaseResult {
}
