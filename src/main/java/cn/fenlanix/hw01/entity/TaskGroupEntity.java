/*
 * Models one named group of tasks, where each Task carries an id, a title, reward text and a
 * numeric status. Only the group name has a setter; the task list and every Task field can only be
 * read through getters.
 */
package cn.fenlanix.hw01.entity;

import java.util.List;

/**
 * 任务组
 */
public class TaskGroupEntity {
    private String name;
    private List<Task> list;

    public String getName() {
        return name;
    }

    public List<Task> getList() {
        return list;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 任务：status 0 未完成，1 可领取，2 已领取
     */
    public static class Task {
        private String taskid;
        private String title;
        private String reward;
        private int status;

        public String getTaskid() {
            return taskid;
        }

        public String getTitle() {
            return title;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }
    }
}
