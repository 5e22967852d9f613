package com.zenvaria.app.readingpen.booyue.db;

import java.util.List;

public abstract class ExtraDBCallback<T> implements DBCallback<T> {
    @Override
    public void onCallback(List<T> datas) {
        // The two-argument call resolves to the varargs form, so datas arrives null and the list
        // is extData[0].
        onCallback(null, datas);
    }

    public abstract void onCallback(List<T> datas, Object... extData);
}
