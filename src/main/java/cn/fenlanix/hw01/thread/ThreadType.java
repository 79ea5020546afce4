/*
 * Names each pool kind with its thread count; NORMAL_THREAD gets four.
 */
package cn.fenlanix.hw01.thread;

/**
 * 线程池类型（各自一个池）
 */
public enum ThreadType {
    NORMAL_THREAD(4);

    final int poolSize;

    ThreadType(int poolSize) {
        this.poolSize = poolSize;
    }
}
