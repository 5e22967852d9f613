/*
 * Outer bean that AppInfoParser.parse returns, holding the status-and-info VersionBoby in its
 * content field.
 */
package com.sysazo.lib.update.bean;

public class VersionEntity {
    private VersionBoby content;

    public VersionBoby getContent() {
        return content;
    }

    public void setContent(VersionBoby content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "VersionEntity [content=" + content + "]";
    }
}
