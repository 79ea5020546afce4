/*
 * Base Runnable for pooled background work whose run only sets the current thread's OS priority
 * from its ThreadPriority.
 */
package cn.fenlanix.hw01.thread.task;

import android.os.Process;

import cn.fenlanix.hw01.thread.ThreadPriority;

/**
 * 后台任务；子类重写 run() 并先调用 super.run()（设置线程优先级）
 */
public class GeekThread implements Runnable {

    private final ThreadPriority priority;

    public GeekThread(ThreadPriority priority) {
        this.priority = priority;
    }

    @Override
    public void run() {
        // Pool threads are reused, so this priority stays on the thread for later tasks.
        Process.setThreadPriority(priority.getOsPriority());
    }
}
