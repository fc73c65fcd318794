// Stand-in for the Aliyun VOD player SDK (com.aliyun.vodplayer.core), not served by any registry: the request threads.
package com.aliyun.vodplayer.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return executor;
    }
}
