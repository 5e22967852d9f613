/*
 * Tracks download tasks and runs them through one shared instance. Task records live in
 * DownloadTaskDAO, and the constructor loads the unfinished and finished ones into two lists.
 * taskMap holds only the tasks started through addTask in this instance, keyed by their uniq
 * string. Each started task reports back through the private localListener, which updates the
 * record, persists it for some status values, moves finished tasks between the lists and forwards
 * events to the listener set by setOnDownloadListener.
 */
package com.sysazo.lib.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sysazo.lib.downloader.dao.DownloadTaskDAO;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadEngine {

    /**
     * Insertion-ordered map of the tasks started since construction or the last exit(); a task
     * leaves it when deleted or when localListener sees status 4.
     */
    private Map<String, DownloadTask> taskMap = new LinkedHashMap<String, DownloadTask>();
    private DownloadTaskDAO dao;
    private String path;
    private DownloadTaskListener mListener;
    /**
     * Both lists start from the DAO contents at construction and are then kept in step by addTask,
     * deleteTask and localListener.
     */
    private List<DownloadTask> unFinishedTasks = new ArrayList<DownloadTask>();
    private List<DownloadTask> finishedTasks = new ArrayList<DownloadTask>();
    private Handler handler;
    private static DownloadEngine instance;
    /**
     * Default minimum gap, in milliseconds, between forwarded status-1 events.
     */
    private static final long UPDATE_INTERVAL = 1 * 1000;
    /**
     * One timestamp shared by all tasks, so progress throttling applies across tasks, not per
     * task.
     */
    private long preTime;
    /**
     * Used as the key mode for every DAO lookup and stamped onto tasks before they start or are
     * deleted.
     */
    private UniqType uniqType = UniqType.UniqUrl;
    // 更新间隔
    private long mUpdateInterval = UPDATE_INTERVAL;

    /**
     * Creates the engine lazily on first call; exit() resets it, so the next call builds a fresh
     * engine that reloads its lists from the DAO.
     */
    public static DownloadEngine getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadEngine(context);
        }
        return instance;
    }

    public enum UniqType {
        UniqId, UniqUrl
    }

    public void setUniqType(UniqType type) {
        this.uniqType = type;
    }

    /**
     * Appends to the lists rather than replacing them; only the constructor calls it, when both
     * lists are still empty.
     */
    private void initTasks() {
        List<DownloadTask> list = dao.queryAllUnFinishTask();
        unFinishedTasks.addAll(list);
        list = dao.queryAllFinishedTask();
        finishedTasks.addAll(list);
    }

    private DownloadEngine(Context context) {
        dao = DownloadTaskDAO.getInstance(context);
        // Falls back to internal storage when there is no external cache dir; if both are null,
        // path stays null until setDownloadPath is called.
        File file = context.getExternalCacheDir();
        if (file == null)
            file = context.getFilesDir();
        if (file != null)
            path = file.getAbsolutePath();
        initTasks();
        // Bound to the main looper so posted listener calls run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only tasks started afterwards use the new path, since addTask hands path to each task at
     * start.
     */
    public void setDownloadPath(String path) {
        this.path = path;
    }

    public void setOnDownloadListener(DownloadTaskListener listener) {
        this.mListener = listener;
    }

    /**
     * Reads only from the DAO and never checks taskMap.
     */
    public DownloadTask getTask(String uniq) {
        return dao.queryDownloadTask(uniq, uniqType);
    }

    /**
     * Returns the engine's own list, so a caller that changes it changes the engine's state.
     */
    public List<DownloadTask> getAllUnFinishTask() {
        return unFinishedTasks;
    }

    public List<DownloadTask> getAllFinishedTask() {
        return finishedTasks;
    }

    /**
     * Builds a new list each call, with unfinished tasks before finished ones.
     */
    public List<DownloadTask> getAllTasks() {
        List<DownloadTask> lists = new ArrayList<DownloadTask>();
        lists.addAll(unFinishedTasks);
        lists.addAll(finishedTasks);
        return lists;
    }

    /**
     * Prefers the in-memory task, falls back to the DAO, and returns 0 when neither knows the
     * uniq.
     */
    public long getDownloadedSize(String uniq) {
        long downloadSize = 0;
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask == null) {
            tempTask = dao.queryDownloadTask(uniq, uniqType);
            if (tempTask != null) {
                downloadSize = tempTask.getDownloadSize();
            }
        } else {
            downloadSize = tempTask.getDownloadSize();
        }
        return downloadSize;
    }

    public int getDownloadStatus(String uniq) {
        // Value returned when neither taskMap nor the DAO has the uniq.
        int status = 3;
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask == null) {
            tempTask = dao.queryDownloadTask(uniq, uniqType);
            if (tempTask != null) {
                status = tempTask.getStatus();
            }
        } else {
            status = tempTask.getStatus();
        }
        return status;
    }

    /**
     * Lookup order is taskMap, then the DAO, then a new task that is persisted first. An unfinished
     * task found in the DAO is not added to unFinishedTasks here, since initTasks already loaded it;
     * a finished one moves back from finishedTasks to unFinishedTasks.
     */
    public void addTask(DownloadTask task) {
        // Null or invalid tasks are ignored with no callback.
        if (task != null && task.isValidate()) {
            task.setUniqType(uniqType);
            String uniq = task.getUniq();
            DownloadTask tempTask = taskMap.get(uniq);
            if (tempTask == null) {
                tempTask = dao.queryDownloadTask(uniq, uniqType);
                if (tempTask == null) {
                    tempTask = new DownloadTask();
                    tempTask.setTask(task);
                    dao.addDownloadTask(tempTask);
                    unFinishedTasks.add(tempTask);
                } else if (finishedTasks.remove(tempTask)) {
                    unFinishedTasks.add(tempTask);
                }
                taskMap.put(uniq, tempTask);
            }
            // The stored task takes the caller's settings and status 3 before it starts, even when
            // it was already known.
            tempTask.setTask(task);
            tempTask.setStatus(3);
            try {
                tempTask.start(path, localListener);
            } catch (final MalformedURLException e) {
                e.printStackTrace();
                // Nothing runs, so the failure is reported on the main looper in place of a start.
                final DownloadTask failed = tempTask;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        localListener.onError(uniq, failed.getPath(), failed.getType(), e);
                    }
                });
                return;
            }

            // After a successful start, listeners get status 3 with speed 0 on the main thread.
            final DownloadTask mTask = tempTask;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    localListener.onStatusChange(mTask.getUniq(),
                            mTask.getPath(), mTask.getSize(),
                            mTask.getDownloadSize(),
                            0,
                            3, mTask.getType());
                }
            });
        }
    }

    /**
     * A task in taskMap is stopped first. Otherwise only the DAO record is used, so a task not
     * found anywhere leads to nothing being done.
     */
    public void deleteTask(String uniq) {
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask == null) {
            tempTask = dao.queryDownloadTask(uniq, uniqType);
        } else {
            tempTask.stop();
            taskMap.remove(uniq);
        }

        if (tempTask != null) {
            tempTask.setUniqType(uniqType);
            unFinishedTasks.remove(tempTask);
            finishedTasks.remove(tempTask);
            // The downloaded file is removed together with the record.
            if (!TextUtils.isEmpty(tempTask.getPath())) {
                File file = new File(tempTask.getPath());
                if (file != null && file.exists()) {
                    file.delete();
                }
            } else {
                Log.d("DownloadEngine", "path = null");
            }
            dao.deleteDownloadTask(tempTask);
        }
    }

    /**
     * Uniqs not in taskMap are ignored. A stopped task whose status is not 3 is restarted through
     * addTask with itself as input; anything else is paused.
     */
    public void toggleTask(String uniq) {
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask != null) {
            if (!tempTask.isRunning()
                    && tempTask.getStatus() != 3) {
                addTask(tempTask);
            } else {
                pause(uniq);
            }
        }
    }

    private void onStatusChange(final String uniq, final DownloadTask task,
                                boolean runOnUiThread) {
        // True re-posts this same call with false to the main looper, so the listener is invoked
        // there.
        if (runOnUiThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onStatusChange(uniq, task, false);
                }
            });
        } else {
            if (localListener != null) {
                localListener.onStatusChange(uniq, task.getPath(),
                        task.getSize(), task.getDownloadSize(),
                        task.getDownloadSpeed(), task.getStatus(), task.getType());
            }
        }
    }

    /**
     * uiThread chooses between posting the status-2 event to the main looper and calling the
     * listener on the current thread.
     */
    public void pause(String uniq, boolean uiThread) {
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask != null) {
            tempTask.stop();
            tempTask.setStatus(2);
            onStatusChange(uniq, tempTask, uiThread);
        }
    }

    public void pause(String uniq) {
        pause(uniq, true);
    }

    /**
     * Dispatches each event on the calling thread; pause does not change taskMap, so iterating its
     * key set is unaffected.
     */
    public void pauseAll() {
        Set<String> keys = taskMap.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String uniq = iterator.next();
            pause(uniq, false);
        }
    }

    /**
     * pauseAll must run before the clears, since it finds tasks through taskMap.
     */
    public void exit() {
        pauseAll();
        taskMap.clear();
        unFinishedTasks.clear();
        finishedTasks.clear();
        instance = null;
        this.mListener = null;
    }

    public boolean isRunning(String uniq) {
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask != null && tempTask.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * True only for tasks started in this instance and not yet finished or deleted, even if the
     * DAO holds the uniq.
     */
    public boolean exist(String uniq) {
        DownloadTask tempTask = taskMap.get(uniq);
        if (tempTask != null) {
            return true;
        }
        return false;
    }

    /**
     * Asks the DAO directly, so it also covers tasks from earlier runs.
     */
    public boolean isDownloadFinished(String uniq) {
        return dao.isFinished(uniq, uniqType);
    }

    private DownloadTaskListener localListener = new DownloadTaskListener() {
        public void onError(String uniq, String filePath, int downloadType,
                            Throwable erro) {
            DownloadTask task = taskMap.get(uniq);
            // A task already deleted, finished or dropped by exit() has nothing left to mark.
            if (task == null) {
                return;
            }
            task.setPath(filePath);
            task.setStatus(5);
            dao.updateDownloadTask(task);
            if (mListener != null) {
                mListener.onError(uniq, filePath, downloadType, erro);
            }
        }

        public void onStatusChange(String uniq, String filePath,
                                   long total, long downloadedSize, long speed, int status, int type) {
            // A negative total drops the event after logging it, so the task is not updated and no
            // listener is called.
            if (total < 0) {
                Log.w("DownloadEngine", "file total size = " + total);
            } else {
                DownloadTask task = taskMap.get(uniq);
                if (task == null) {
                    Log.w("DownloadEngine",
                            "onStatusChange, no task match the uniq!! uniq = "
                                    + uniq);
                } else {
                    // Status 6 keeps the stored sizes and reports those instead of the values
                    // passed in.
                    if (status != 6) {
                        task.setSize(total);
                        task.setDownloadSize(downloadedSize);
                    } else {
                        total = task.getSize();
                        downloadedSize = task.getDownloadSize();
                    }
                    task.setPath(filePath);
                    task.setStatus(status);
                    switch (status) {
                        case 1:
                            // The start time is recorded only once, on the first status-1 event.
                            if (task.getStartTime() == 0) {
                                task.setStartTime(System.currentTimeMillis());
                            }
                            long tempTime = System.currentTimeMillis()
                                    - preTime;
                            if (mListener != null) {
                                // Example with the default 1000 ms: preTime starts at 0, so the
                                // first event passes. An event 400 ms after that is dropped unless
                                // total equals downloadedSize, so a completed size is still
                                // delivered.
                                if (tempTime > mUpdateInterval
                                        || total == downloadedSize) {
                                    preTime = System.currentTimeMillis();
                                    mListener.onStatusChange(uniq, filePath,
                                            total, downloadedSize, speed, status, type);
                                }
                            }
                            break;
                        // Persists the finish time, then takes the task out of taskMap, so later
                        // events for this uniq are logged as unmatched.
                        case 4:
                            task.setFinishTime(System.currentTimeMillis());
                            dao.updateDownloadTask(task);
                            taskMap.remove(uniq);
                            unFinishedTasks.remove(task);
                            finishedTasks.add(task);
                            if (mListener != null)
                                mListener.onStatusChange(uniq, filePath,
                                        task.getSize(), task.getDownloadSize(),
                                        speed, status, type);
                            break;
                        case 2:
                        case 6:
                        case 3:
                            // Of these three values, only status 2, the value pause sets, is
                            // written to the DAO.
                            if (status == 2) {
                                dao.updateDownloadTask(task);
                            }
                            if (mListener != null) {
                                mListener.onStatusChange(uniq, filePath, total,
                                        downloadedSize, speed, status, type);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    // 修改更新间隔
    public void setUpdateInterval(long interval) {
        // Milliseconds. The check is a strict greater-than, so 0 still drops an event that arrives
        // in the same millisecond as the last one forwarded.
        this.mUpdateInterval = interval;
    }

}
