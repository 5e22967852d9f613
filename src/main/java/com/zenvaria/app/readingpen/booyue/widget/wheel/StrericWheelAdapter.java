/*
 * Feeds a list of LocationListItem to a wheel: the count and each item read straight through the
 * list. The list is kept by reference, so changes to it show on the next call.
 */
package com.zenvaria.app.readingpen.booyue.widget.wheel;

import com.zenvaria.app.readingpen.booyue.bean.LocationListItem;

import java.util.List;

/**
 * Wheel items from a list of places: each shows its name.
 */
public class StrericWheelAdapter implements WheelAdapter {
    private final List<LocationListItem> list;

    public StrericWheelAdapter(List<LocationListItem> list) {
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }

    @Override
    public String getItem(int index) {
        return list.get(index).getName();
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        for (LocationListItem item : list) {
            // A null name counts as length 0, and an empty list gives 0.
            max = Math.max(max, item.getName() == null ? 0 : item.getName().length());
        }
        return max;
    }
}
