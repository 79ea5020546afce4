/*
 * Plain public-field holder for a version check response: numeric code, name, url and message.
 */
package cn.fenlanix.hw01.entity;

/**
 * 版本信息（公开字段）
 */
public class VersionEntity {
    public int status;
    public int version_code;
    public String version_name;
    public String url;
    public String message;
}
