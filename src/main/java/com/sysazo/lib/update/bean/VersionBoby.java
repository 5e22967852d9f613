/*
 * Mutable bean that pairs a check's Status with its Version info; VersionEntity wraps it as its
 * content.
 */
package com.sysazo.lib.update.bean;

public class VersionBoby {
    private Status status;
    private Version info;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Version getInfo() {
        return info;
    }

    public void setInfo(Version info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Unset fields print as null through string concatenation.
        return "VersionBoby [status=" + status + ", info=" + info + "]";
    }


}
