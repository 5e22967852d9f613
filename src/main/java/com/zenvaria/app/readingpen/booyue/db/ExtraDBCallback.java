package com.zenvaria.app.readingpen.booyue.db;

import java.util.List;

public abstract class ExtraDBCallback<T> implements DBCallback<T> {
    @Override
    public void onCallback(List<T> datas) {
        // An empty array picks the varargs form, so the list arrives as datas with no extData.
        onCallback(datas, new Object[0]);
    }

    public abstract void onCallback(List<T> datas, Object... extData);
}
