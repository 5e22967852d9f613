/* Stand-in for the vendor SDK's radio manager interface (com.actions.ibluz): the members the library calls. */
package com.actions.ibluz.manager;

import java.util.List;

public interface IRadioManager {
    void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener);

    void setOnScanCompletionListener(BluzManagerData.OnScanCompletionListener listener);

    void scan(BluzManagerData.OnScanCompletionListener listener);

    void cancelScan();

    int getCurrentChannel();

    List<BluzManagerData.RadioEntry> getList();

    void select(int channel);

    void setBand(int band);

    void switchMute();
}
