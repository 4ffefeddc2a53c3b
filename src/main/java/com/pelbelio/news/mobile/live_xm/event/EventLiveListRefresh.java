package com.pelbelio.news.mobile.live_xm.event;

/**
 * Posted when a live's state changed on its page: the live list reloads.
 */
public class EventLiveListRefresh {
}
