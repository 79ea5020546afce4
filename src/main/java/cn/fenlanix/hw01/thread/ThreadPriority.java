/*
 * Maps task priority levels to Android thread priorities; NORMAL runs at background priority,
 * which GeekThread applies when it runs.
 */
package cn.fenlanix.hw01.thread;

import android.os.Process;

/**
 * 任务线程优先级
 */
public enum ThreadPriority {
    NORMAL(Process.THREAD_PRIORITY_BACKGROUND);

    private final int osPriority;

    ThreadPriority(int osPriority) {
        this.osPriority = osPriority;
    }

    public int getOsPriority() {
        return osPriority;
    }
}
