/*
 * Builds a ThreadFactory that lets the JDK default factory create each thread, then names it by
 * formatting nameFormat with a counter that starts at 0.
 */
package com.selnoria.onshore.extsyncclient.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程工厂构建器, nameFormat中的%d替换为线程序号
 */
public class ThreadFactoryBuilder {
    private String nameFormat;

    public ThreadFactoryBuilder setNameFormat(String nameFormat) {
        this.nameFormat = nameFormat;
        return this;
    }

    public ThreadFactory build() {
        // Format and counter are captured at build, so each factory numbers its own threads 0, 1,
        // 2 and a later setNameFormat call does not change factories already built.
        final String format = nameFormat;
        final AtomicLong count = new AtomicLong(0);
        final ThreadFactory backingFactory = Executors.defaultThreadFactory();
        return runnable -> {
            Thread thread = backingFactory.newThread(runnable);
            thread.setName(String.format(format, count.getAndIncrement()));
            return thread;
        };
    }
}
