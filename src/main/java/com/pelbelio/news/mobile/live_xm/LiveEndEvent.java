package com.pelbelio.news.mobile.live_xm;

/**
 * Posted when a pushed live has ended: the history list reloads.
 */
public class LiveEndEvent {
}
