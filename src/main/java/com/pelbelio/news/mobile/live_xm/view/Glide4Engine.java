package com.pelbelio.news.mobile.live_xm.view;

/**
 * The picker's image loader over Glide 4 (the app's own, in tools).
 */
public class Glide4Engine extends com.pelnelix.ventures.tools.Glide4Engine {
}
