package com.pelbelio.news.mobile.base.event;

/**
 * Posted when the host has created a live: the history list reloads.
 */
public class LiveCreatedEvent {
}
