/*
 * Names each new thread from a fixed prefix plus a running counter, so pool threads read as
 * prefix-1, prefix-2 and so on.
 */
package com.pelnelix.ventures.devkit.oos;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 上传线程池的线程工厂：线程名为“名字-序号”
 */
public class OosThreadFactory implements ThreadFactory {

    private final String name;
    /**
     * AtomicInteger keeps numbers unique under concurrent thread creation. Numbering starts at 1
     * because incrementAndGet runs before the read.
     */
    private final AtomicInteger count = new AtomicInteger();

    public OosThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + count.incrementAndGet());
    }
}
