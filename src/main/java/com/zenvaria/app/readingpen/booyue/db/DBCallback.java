/*
 * Receives a list of rows produced by a database query.
 */
package com.zenvaria.app.readingpen.booyue.db;

import java.util.List;

public interface DBCallback<T> {
    void onCallback(List<T> datas);
}
