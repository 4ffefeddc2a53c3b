package com.pelbelio.news.mobile.live_xm.view;

/**
 * The picker's image loader over Glide 4 (the app's own picker, com.ixnevex.matisse, which the live screens open).
 */
public class Glide4Engine extends com.ixnevex.matisse.engine.impl.GlideEngine {
}
