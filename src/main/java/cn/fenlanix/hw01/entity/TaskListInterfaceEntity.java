/*
 * Wraps a task-list response: a status code and the list of TaskGroupEntity groups it returned.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 任务列表
 */
public class TaskListInterfaceEntity {
    private int status;
    private List<TaskGroupEntity> data;

    public int getStatus() {
        return status;
    }

    public List<TaskGroupEntity> getData() {
        return data;
    }
}
