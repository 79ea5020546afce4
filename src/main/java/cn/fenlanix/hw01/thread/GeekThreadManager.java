/*
 * Runs GeekThread tasks on one fixed-size pool per ThreadType, shared through a single
 * process-wide instance. The first execute call for a type builds its pool and later calls reuse
 * it.
 */
package cn.fenlanix.hw01.thread;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cn.fenlanix.hw01.thread.task.GeekThread;

/**
 * 线程池管理
 */
public class GeekThreadManager {

    private static final GeekThreadManager INSTANCE = new GeekThreadManager();
    private final Map<ThreadType, ExecutorService> pools = new EnumMap<>(ThreadType.class);
    /**
     * Shared by all pools, so thread names such as geek-NORMAL_THREAD-3 stay unique across types.
     */
    private final AtomicInteger count = new AtomicInteger();

    public static GeekThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so two first calls for the same type cannot both create a pool.
     */
    public synchronized void execute(GeekThread task, ThreadType type) {
        ExecutorService pool = pools.get(type);
        if (pool == null) {
            // Core and maximum size are both poolSize with an unbounded queue, so extra tasks wait
            // instead of adding threads; with core timeout on, idle threads end after 30 seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(type.poolSize, type.poolSize, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), r -> new Thread(r, "geek-" + type + "-" + count.incrementAndGet()));
            executor.allowCoreThreadTimeOut(true);
            pools.put(type, executor);
            pool = executor;
        }
        pool.execute(task);
    }
}
