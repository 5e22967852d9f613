/*
 * Turns a raw response string into a VersionEntity.
 */
package com.sysazo.lib.update.parser;

import com.sysazo.lib.update.bean.VersionEntity;

public interface AppInfoParser {
    VersionEntity parse(String response);
}
