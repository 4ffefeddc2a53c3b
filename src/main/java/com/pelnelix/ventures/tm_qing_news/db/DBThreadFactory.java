package com.pelnelix.ventures.tm_qing_news.db;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the history writer threads and keeps them from holding the process open.
 */
class DBThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(r, "news-history-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
