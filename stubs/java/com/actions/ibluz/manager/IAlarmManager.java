/* Stand-in for the vendor SDK's alarm manager interface (com.actions.ibluz): the members the library calls. */
package com.actions.ibluz.manager;

import java.util.List;

public interface IAlarmManager {
    void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener);

    List<BluzManagerData.AlarmEntry> getList();

    List<BluzManagerData.FolderEntry> getRingFolderList();

    List<BluzManagerData.RingEntry> getRingList();

    void set(BluzManagerData.AlarmEntry entry);

    void snooze();

    void off();

    void remove(BluzManagerData.AlarmEntry entry);

    void removeAll();
}
