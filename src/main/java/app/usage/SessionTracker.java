/*
 * Tracks how long screens or named sections stay open and turns those spans into session reports.
 * Public start, end and save calls run on the caller's thread, stamp startTime or endTime, add
 * per-name duration records and queue a Runnable on one background thread that calls processStart
 * or processStop. processStart uses the gap since the last stop to decide whether a new session
 * begins, and if so saves a start record plus the previous session's stored payload as one batch.
 * processStop folds the records into the stored JSON payload with total duration, app id, session
 * key and date. The lock field guards pendingRecords and that payload.
 */
package app.usage;

import android.app.Application;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceInfo;
import app.device.StringUtils;
import app.io.IoUtils;
import app.log.Logger;
import app.prefs.PrefsStorage;
import app.state.AppState;
import app.stats.DateFormats;

public class SessionTracker {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built tracker.
     */
    private static volatile SessionTracker instance;
    /**
     * Single-thread executor: tasks queued here run one at a time in submission order, so a
     * processStart queued before a processStop finishes before that processStop begins.
     */
    private ExecutorService executor;
    /**
     * Name of the open session: the context's class name in startSession or the caller's name in
     * startNamedSession; the end calls add a record only when the name they are given matches it.
     */
    private String currentActivity = null;

    /**
     * Hex digest identifying the reported session; buildPayload creates and persists it,
     * processStart restores it from preferences when a session continues, and processStop writes
     * it into the stored payload.
     */
    String sessionKey = null;
    /**
     * Per-name durations in seconds gathered since the last reported session. Additions happen
     * under lock; processStop rewrites the whole list into the stored payload on every flush, and
     * processStart replaces it with an empty list once the stored payload is sent.
     */
    ArrayList<SessionRecord> pendingRecords;

    /**
     * Gap in seconds that must be exceeded between a stop and the next start for a new session to
     * be reported; processStart multiplies it by 1000 to compare with millisecond times, so 30
     * becomes 30,000 ms.
     */
    long timeoutSeconds;
    /**
     * Wall-clock milliseconds of the latest start call; written on the caller's thread and read by
     * processStart and buildPayload on the executor thread.
     */
    long startTime;
    /**
     * Wall-clock milliseconds of the latest end or save call; processStop persists it as the last
     * stop time and measures the session duration up to it.
     */
    long endTime;
    /**
     * Outcome of the latest processStart decision; processStop reads it on its first run to tell
     * whether stored records belong to a session that is still continuing.
     */
    boolean shouldSend;
    /**
     * True until the first processStart that passes the readiness check; that run compares against
     * the stop time persisted by an earlier process, later runs against endTime in memory.
     */
    boolean firstRun;
    /**
     * True until the first processStop, the only run that merges records left in the stored
     * payload by an earlier process.
     */
    boolean firstFlush;
    /**
     * Whether a start has been seen without its matching end; start calls while true and end calls
     * while false are logged and ignored, so sessions do not nest.
     */
    private boolean inSession;
    /**
     * Checked first by checkContext; when false, startSession and endSession return without
     * effect. The named variants do not consult it.
     */
    private boolean enabled;
    private WeakReference<JSONObject> cachedData;
    /**
     * startTime of the last session ended through endSession; processStop falls back to it when no
     * start time has been persisted. The named end and saveCurrentSession leave it unchanged.
     */
    long lastSavedStart;
    /**
     * In-memory copy of the stored session payload, filled lazily by loadPayload and mutated by
     * processStop; processStart sets it to null after sending the payload so the next load
     * re-reads storage.
     */
    JSONObject cachedPayload;
    /**
     * Monitor held while pendingRecords is changed and while the stored payload is read, rewritten
     * or cleared; the time fields and state flags are plain fields not guarded by it.
     */
    Object lock;

    /**
     * Private so getInstance is the way to obtain a tracker; starts with a 30-second timeout, no
     * session open and both first-run flags set.
     */
    private SessionTracker() {
        this.executor = Executors.newSingleThreadExecutor();
        this.timeoutSeconds = 30;
        this.startTime = 0L;
        this.endTime = 0L;
        this.shouldSend = false;
        this.firstRun = true;
        this.firstFlush = true;
        this.inSession = false;
        this.enabled = true;
        this.lastSavedStart = 0L;
        this.cachedData = null;
        this.cachedPayload = null;
        this.lock = new Object();
        this.pendingRecords = new ArrayList<SessionRecord>();
    }

    /**
     * Double-checked locking: the unsynchronized test keeps later calls free of the monitor, and
     * the second test inside it stops two threads that both saw null from creating separate
     * trackers.
     */
    public static SessionTracker getInstance() {
        if (instance == null) {
            synchronized (SessionTracker.class) {
                if (instance == null) {
                    instance = new SessionTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Mints a new session key from the device's channel, device id and the given time, persists
     * it, and builds the start record, or returns null when the app state is not ready or a JSON
     * put fails. processStart calls it with startTime as time.
     */
    private JSONObject buildPayload(Context ctx, long time) {
        JSONObject result = null;
        // Persists the start time that processStop later reads as the reported session's start; it
        // stores the startTime field, not the time parameter, though processStart passes the same
        // value.
        PrefsStorage.getInstance().putLong(ctx, strings[4], startTime);
        // Key input is channel, device id and time concatenated, skipping parts
        // StringUtils.isEmpty reports as empty; channel "c", id "d" and time 5000 give "cd5000",
        // and with no channel "d5000".
        StringBuilder sb = new StringBuilder();
        String channelData = DeviceInfo.getChannel(ctx);
        if (!StringUtils.isEmpty(channelData)) {
            sb.append(channelData);
        }
        String deviceId = DeviceInfo.getOrCreateDeviceId(ctx);
        if (!StringUtils.isEmpty(deviceId)) {
            sb.append(deviceId);
        }
        sb.append(time);
        sessionKey = DeviceInfo.digestHex(sb.toString());
        // Persisted so a later start within the timeout can restore this key instead of minting a
        // new one.
        PrefsStorage.getInstance().putString(ctx, strings[6], sessionKey);
        JSONObject resultPayload = new JSONObject();
        try {
            // The key and start time are already persisted at this point, so they change even when
            // no start record is returned.
            if (!AppState.isReady()) {
                Logger.warn(strings[1], strings[7]);
                result = null;                  
            } else {
                addDateParts(resultPayload);
                resultPayload.put(strings[9], AppState.getAppId());
                resultPayload.put(strings[6], sessionKey);
                // Writes table entry 5 under key 8; processStart writes entry 21 under the same
                // key on the stored end payload before sending it.
                resultPayload.put(strings[8], strings[5]);
                result = resultPayload;
            }
        } catch (JSONException e) {
            // A JSON failure discards the partly built record; the key persisted above stays.
            result = null;
        }
        return result;
    }

    // Reports a new session when the gap since the last stop exceeds the timeout.
    static void processStart(SessionTracker tracker, Context context) {
        // Runs on the executor thread. Decides whether this start begins a new session and, if so,
        // saves a batch holding the new start record and the previous session's stored payload;
        // otherwise it reloads the continuing session's key.
        boolean sendSessionInfo = false;
        // Returning here leaves firstRun set, so the next start after the app becomes ready still
        // compares against the persisted stop time.
        if (!AppState.isReady()) {
            Logger.warn(strings[1], strings[23]);
            return;
        }
        if (tracker.firstRun) {
            tracker.firstRun = false;
            Logger.info(strings[1], strings[20]);
            // Last stop time persisted by processStop; -1 means no stop was ever stored, which
            // counts as a new session.
            long lastSession = PrefsStorage.getInstance().getLong(context, strings[18], -1);
            // Example: stored stop at 10,000 ms and start at 45,000 ms give 35,000, above 30,000,
            // so a new session is reported; a start at 40,000 gives exactly 30,000, which is not
            // above the limit, so the old session continues.
            long elapsedTime = (tracker.startTime - lastSession);             
            if (lastSession == -1) {
                sendSessionInfo = true;
            } else if (elapsedTime > (tracker.timeoutSeconds * 1000)) {
                sendSessionInfo = true;
            } else {
                sendSessionInfo = false;
            }
        } else {
            // After the first run the gap is measured from the in-memory endTime of the latest end
            // or save call.
            long elapsedTime = (tracker.startTime - tracker.endTime);
            if (elapsedTime > (tracker.timeoutSeconds * 1000)) {
                sendSessionInfo = true;
            } else {
                sendSessionInfo = false;
            }
        }
        // Stored for processStop, whose first run skips merging old stored records when a new
        // session was just reported.
        tracker.shouldSend = sendSessionInfo;
        if (tracker.shouldSend) {
            Logger.info(strings[1], strings[22]);
            JSONArray batch = new JSONArray();
            // Null when the app state is not ready or JSON fails; the batch is then saved without
            // a start record.
            JSONObject startPayload = tracker.buildPayload(context, tracker.startTime);
            if (startPayload != null) {
                batch.put(startPayload);
            }                
            JSONObject endPayload = null;
            // Held while reading and clearing the stored payload so processStop cannot rewrite it
            // between the read and the clear.
            synchronized (tracker.lock) {
                endPayload = tracker.loadPayload(context);
                // An empty or missing stored payload means the previous session left nothing to
                // report; storage, the cache and the pending records are then left as they are.
                if (endPayload != null && endPayload.length() > 0) {
                    try {
                        // Put failures are ignored, so the payload is still sent even if the tag
                        // or app id could not be added.
                        endPayload.put(strings[8], strings[21]);
                        endPayload.put(strings[9], AppState.getAppId());
                    } catch (Exception e) {

                    }
                    // Clears the stored payload, the cached copy and the pending list together, so
                    // records already placed in this batch are not written again by the next
                    // processStop.
                    IoUtils.saveJson(context, strings[14], null);
                    tracker.cachedPayload = null;
                    tracker.pendingRecords = new ArrayList<SessionRecord>();
                }
            }
            if (endPayload != null && endPayload.length() > 0) {
                batch.put(endPayload);
            }
            // The batch is saved even when empty; the start record comes first, followed by the
            // previous session's payload.
            IoUtils.saveBatch(context, batch);
        } else {
            // Within the timeout the session continues, so its persisted key is reloaded for the
            // payloads processStop writes; null if none was ever stored.
            tracker.sessionKey = PrefsStorage.getInstance().getString(context, strings[6], null);
        }
    }

    /**
     * Writes the current formatted date-time as two fields: the text before the first space and
     * the text between the first and second space. With no space in the formatted string, index 1
     * throws ArrayIndexOutOfBoundsException, which is not a JSONException.
     */
    private static void addDateParts(JSONObject obj) throws JSONException {
        String dateStr = DateFormats.formatDateTime();
        String firstPart = dateStr.split(" ")[0];
        String secondPart = dateStr.split(" ")[1];
        obj.put(strings[3], firstPart);
        obj.put(strings[2], secondPart);
    }

    // Merges the recorded durations into the stored payload and saves it.
    static void processStop(SessionTracker tracker, Context context) {
        // Runs on the executor thread for StopTask, NamedStopTask and FlushTask. A null context
        // returns before anything is persisted.
        if (context == null) {
            return;         
        }
        synchronized (tracker.lock) {
            // Persisted last stop time, read by the first processStart of a later process run to
            // measure the gap; the same value is also stored under entry 16.
            PrefsStorage.getInstance().putLong(context, strings[18], tracker.endTime);
            PrefsStorage.getInstance().putLong(context, strings[16], tracker.endTime);
            // Only the first flush of this process looks at records left in storage by an earlier
            // run, and only when the latest start continued the old session rather than reporting
            // a new one.
            if (tracker.firstFlush) {
                tracker.firstFlush = false;
                if (!tracker.shouldSend && tracker.loadPayload(context) != null) {
                    // loadPayload caches its result, so this second call reuses the object read by
                    // the check above.
                    JSONArray oldPending = tracker.loadPayload(context).optJSONArray(strings[19]);
                    if (oldPending != null) {
                        ArrayList<SessionRecord> combined = new ArrayList<SessionRecord>();
                        int index = 0;
                        while (index < oldPending.length()) {
                            try {
                                JSONObject recObj = oldPending.optJSONObject(index);
                                if (recObj != null) {
                                    Iterator<String> keys = recObj.keys();
                                    // Each stored entry is an object holding one name mapped to
                                    // seconds; only its first key is read and any further keys are
                                    // dropped.
                                    if (keys.hasNext()) {
                                        String key = keys.next();
                                        long duration = recObj.getLong(key);
                                        SessionRecord rec = new SessionRecord(key, duration);
                                        combined.add(rec);
                                    }
                                }
                            } catch (Exception e) {
                                // An entry whose value cannot be read as a long is logged and
                                // skipped; the loop goes on with the next index.
                                Logger.error(strings[1], e.getMessage());
                            }
                            index++;
                        }
                        // Old stored records come first, then those gathered in this run, so the
                        // earlier run's records stay ahead of this run's.
                        combined.addAll(tracker.pendingRecords);
                        tracker.pendingRecords = new ArrayList<SessionRecord>();
                        tracker.pendingRecords.addAll(combined);
                    }
                }
            }
            // Mutates the cached stored payload in place; a fresh object is used only when storage
            // holds none.
            JSONObject payload = tracker.loadPayload(context);
            if (payload == null) {
                payload = new JSONObject();             
            }
            JSONArray pendingArray = new JSONArray();
            // Serializes each pending record as a one-key object; a record whose put fails is left
            // out of the array.
            for (int i = 0; i < tracker.pendingRecords.size(); i++) {
                SessionRecord rec = tracker.pendingRecords.get(i);
                JSONObject obj = new JSONObject();
                try {
                    obj.put(rec.name, rec.duration);
                    pendingArray.put(obj);
                } catch (JSONException e) {

                }
            }
            // The array replaces any earlier one under the same key. Because pendingRecords keeps
            // every record since the last reported session, each flush rewrites the full list and
            // no record appears twice.
            if (pendingArray.length() > 0) {
                try {
                    payload.put(strings[19], pendingArray);
                } catch (JSONException e) {

                }
            }
            // With an empty payload and no records there is nothing to save, so storage is left
            // untouched.
            if (payload.length() > 0) {
                try {
                    // Start time persisted by buildPayload for the reported session; 0 means none
                    // was stored.
                    long lastStart = PrefsStorage.getInstance().getLong(context, strings[4], 0);
                    // Seconds reported when no start time is stored and endTime does not come
                    // after lastSavedStart.
                    long duration = 10;
                    // Falls back to lastSavedStart and then persists it, so later flushes take the
                    // else branch. Example: lastSavedStart 4,000 and endTime 9,500 give 5,500 ms,
                    // reported as 5 seconds.
                    if (lastStart == 0) {                             
                        long elapsed = tracker.endTime - tracker.lastSavedStart;
                        if (elapsed > 0) {
                            duration = elapsed / 1000;
                        }
                        PrefsStorage.getInstance().putLong(context, strings[4], tracker.lastSavedStart);
                    } else {
                        // Span from the reported session's start to this stop in whole seconds:
                        // start 10,000 and end 75,500 give 65. Because that start stays persisted
                        // while the session continues, the span covers every screen since the
                        // session was reported, including gaps under the timeout.
                        duration = (tracker.endTime - lastStart) / 1000;
                    }
                    payload.put(strings[17], duration);
                    payload.put(strings[9], AppState.getAppId());
                    payload.put(strings[6], tracker.sessionKey);
                    // Any failure in this block, including the split error from addDateParts, is
                    // swallowed and the payload is still saved with whatever fields were set.
                    addDateParts(payload);
                } catch (Exception e) {

                }
                // Keeps the mutated payload as the cached copy so the next load returns it without
                // reading storage.
                tracker.cachedPayload = payload;
                if (tracker.cachedPayload != null) {
                    try {
                        // Reports the payload's byte count in the encoding named by table entry
                        // 15; the encoding error is ignored and other failures are logged.
                        IoUtils.recordSize(context, tracker.cachedPayload.toString().getBytes(strings[15]).length);
                    } catch (UnsupportedEncodingException e) {

                    } catch (Exception e) {
                        Logger.error(strings[1], e.getMessage());
                    }
                }
                // Persists the payload under the name loadPayload reads and processStart clears.
                IoUtils.saveJson(context, strings[14], payload);
            }
        }
    }

    /**
     * Guard for startSession and endSession: returns false, logging the calling method's name for
     * the Application case, when tracking is disabled, the context is null or it is the
     * Application. The context's class name becomes the session name, and endSession must see the
     * same class name to record a duration.
     */
    private boolean checkContext(Context ctx, String methodName) {
        boolean result;
        if (!enabled) {
            Logger.debug(strings[1], strings[25]);
            result = false;                      
        } else if (ctx == null) {
            Logger.debug(strings[1], strings[24]);
            result = false;                  
        } else if (ctx instanceof Application) {
            Logger.notice(strings[1], strings[26] + methodName);
            result = false;             
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns the cached stored payload, loading it on first use; a null load leaves the cache
     * empty so the next call tries storage again. processStart and processStop call it while
     * holding lock.
     */
    final JSONObject loadPayload(Context c) {
        if (cachedPayload == null) {
            cachedPayload = IoUtils.loadJson(c, strings[14]);
        }
        return cachedPayload;
    }

    /**
     * Opens a session named after the context's class. startTime and currentActivity are set on
     * the caller's thread before StartTask is queued, so processStart sees this start's time.
     */
    public final void startSession(Context ctx) {
        if (!checkContext(ctx, strings[13])) {
            return;
        }
        // Set once checkContext passes, even when the call is then ignored because a session is
        // already open.
        started = true;
        if (inSession) {
            Logger.notice(strings[1], strings[12]);
            return;
        }
        inSession = true;
        startTime = System.currentTimeMillis();
        currentActivity = ctx.getClass().getName();
        try {
            // A rejected submission is swallowed; inSession stays true, so the session must still
            // be closed by a matching end call.
            executor.execute(new StartTask(this, ctx));
        } catch (Exception ex) {

        }
    }

    /**
     * Named variant: skips checkContext, so neither the enabled flag nor the context is checked,
     * and uses the caller's name instead of a class name.
     */
    public final void startNamedSession(Context ctx, String sessionName) {
        if (inSession) {
            Logger.notice(strings[1], strings[0]);
            return;
        }
        inSession = true;
        currentActivity = sessionName;
        startTime = System.currentTimeMillis();
        try {
            executor.execute(new NamedStartTask(this, ctx));
        } catch (Exception e) {

        }
    }

    /**
     * Ends the named session and records its length only if the name matches the open one;
     * lastSavedStart is not updated here, unlike endSession.
     */
    public final void endNamedSession(Context ctx, String sessionName) {
        if (!inSession) {
            Logger.notice(strings[1], strings[11]);
            return;
        } else {
            // inSession is cleared before the name check, so ending with the wrong name closes the
            // open session without recording it: starting "A" and ending "B" logs and drops A's
            // time.
            inSession = false;
        }
        if (currentActivity != null && currentActivity.equals(sessionName)) {
            endTime = System.currentTimeMillis();
            long elapsed = (endTime - startTime);
            // Integer division truncates: 2,999 ms becomes 2 seconds and anything under 1,000 ms
            // becomes 0.
            long secondsElapsed = elapsed / 1000;
            SessionRecord rec = new SessionRecord(currentActivity, secondsElapsed);
            // Locked because processStop reads and replaces pendingRecords on the executor thread.
            synchronized (lock) {
                pendingRecords.add(rec);
            }
            try {
                executor.execute(new NamedStopTask(this, ctx));
            } catch (Exception ex) {

            }
        } else {
            Logger.notice(strings[1], strings[10]);
            return;
        }

    }

    /**
     * Ends the session opened by startSession for the same activity class, records its whole
     * seconds, saves its start as lastSavedStart and queues StopTask.
     */
    public final void endSession(Context ctx) {
        if (!checkContext(ctx, strings[28])) {
            return;
        }
        // Set once checkContext passes, even if no session is open.
        stopped = true;
        if (!inSession) {
            Logger.notice(strings[1], strings[27]);
            return;
        }
        inSession = false;
        // A context of another class clears inSession but adds no record and queues no task.
        if (currentActivity != null && currentActivity.equals(ctx.getClass().getName())) {
            endTime = System.currentTimeMillis();
            long elapsed = (endTime - startTime);
            long secondsElapsed = elapsed / 1000;
            SessionRecord rec = new SessionRecord(currentActivity, secondsElapsed);
            synchronized (lock) {
                pendingRecords.add(rec);
            }
            // Read by processStop when no start time has been persisted.
            lastSavedStart = startTime;
            try {
                executor.execute(new StopTask(this, ctx));
            } catch (Exception ex) {
                
            }
        } else {
            Logger.debug(strings[1], strings[29]);
        }
    }

    /**
     * Records the open session's elapsed seconds so far and queues FlushTask to write them without
     * closing the session: inSession and startTime stay as they are, so a later end adds another
     * record measured from the same startTime. Exceptions, including a rejected submission, are
     * swallowed.
     */
    public final void saveCurrentSession(Context ctx) {
        try {
            if (currentActivity != null && inSession) {
                endTime = System.currentTimeMillis();
                long elapsed = endTime - startTime;
                long secondsElapsed = elapsed / 1000;
                SessionRecord rec = new SessionRecord(currentActivity, secondsElapsed);
                synchronized (lock) {
                    pendingRecords.add(rec);
                }
                executor.execute(new FlushTask(this, ctx));
            }
        } catch (Exception e) {

        }

    }

    /**
     * Table of the preference keys, JSON field names, stored file name, log tag and messages, and
     * the encoding name used throughout the class; the static initializer below fills it once when
     * the class is initialized, before any method can run.
     */
    static final String[] strings;
    // Decodes the string table by XOR with a repeating five-value key.
    static {
        // Thirty entries, each rebuilt from its own source string by the same loop; the rest of
        // the class only reads them by index.
        strings = new String[30];
        
        String encoded0 = "";
        char[] chars0 = encoded0.toCharArray();
        for (int pos0 = 0; pos0 < chars0.length; pos0++) {
            switch (pos0%5) {
                case 0:
                    chars0[pos0] = (char) ((int) chars0[pos0] ^ (int) 95);
                    break;
                case 1:
                    chars0[pos0] = (char) ((int) chars0[pos0] ^ (int) 10);
                    break;
                case 2:
                    chars0[pos0] = (char) ((int) chars0[pos0] ^ (int) 118);
                    break;
                case 3:
                    chars0[pos0] = (char) ((int) chars0[pos0] ^ (int) 10);
                    break;
                default:
                    chars0[pos0] = (char) ((int) chars0[pos0] ^ (int) 100);
                    break;
            }
        }
        // intern returns the pooled instance, so entries with equal text share one String object.
        strings[0] = new String(chars0).intern();
        
        // Entry 1 is the tag passed as the first argument of every Logger call in this class.
        String encoded1 = "";
        char[] chars1 = encoded1.toCharArray();
        for (int pos1 = 0; pos1 < chars1.length; pos1++) {
            switch (pos1%5) {
                case 0:
                    chars1[pos1] = (char) ((int) chars1[pos1] ^ (int) 95);
                    break;
                case 1:
                    chars1[pos1] = (char) ((int) chars1[pos1] ^ (int) 10);
                    break;
                case 2:
                    chars1[pos1] = (char) ((int) chars1[pos1] ^ (int) 118);
                    break;
                case 3:
                    chars1[pos1] = (char) ((int) chars1[pos1] ^ (int) 10);
                    break;
                default:
                    chars1[pos1] = (char) ((int) chars1[pos1] ^ (int) 100);
                    break;
            }
        }
        strings[1] = new String(chars1).intern();
        
        // Entries 2 and 3 are the field names addDateParts uses for the second and first part of
        // the formatted date-time.
        String encoded2 = "";
        char[] chars2 = encoded2.toCharArray();
        for (int pos2 = 0; pos2 < chars2.length; pos2++) {
            switch (pos2%5) {
                case 0:
                    chars2[pos2] = (char) ((int) chars2[pos2] ^ (int) 95);
                    break;
                case 1:
                    chars2[pos2] = (char) ((int) chars2[pos2] ^ (int) 10);
                    break;
                case 2:
                    chars2[pos2] = (char) ((int) chars2[pos2] ^ (int) 118);
                    break;
                case 3:
                    chars2[pos2] = (char) ((int) chars2[pos2] ^ (int) 10);
                    break;
                default:
                    chars2[pos2] = (char) ((int) chars2[pos2] ^ (int) 100);
                    break;
            }
        }
        strings[2] = new String(chars2).intern();
        
        String encoded3 = "";
        char[] chars3 = encoded3.toCharArray();
        for (int pos3 = 0; pos3 < chars3.length; pos3++) {
            switch (pos3%5) {
                case 0:
                    chars3[pos3] = (char) ((int) chars3[pos3] ^ (int) 95);
                    break;
                case 1:
                    chars3[pos3] = (char) ((int) chars3[pos3] ^ (int) 10);
                    break;
                case 2:
                    chars3[pos3] = (char) ((int) chars3[pos3] ^ (int) 118);
                    break;
                case 3:
                    chars3[pos3] = (char) ((int) chars3[pos3] ^ (int) 10);
                    break;
                default:
                    chars3[pos3] = (char) ((int) chars3[pos3] ^ (int) 100);
                    break;
            }
        }
        strings[3] = new String(chars3).intern();
        
        // Entry 4 is the preference key for the reported session's start time, written by
        // buildPayload and read by processStop.
        String encoded4 = "";
        char[] chars4 = encoded4.toCharArray();
        for (int pos4 = 0; pos4 < chars4.length; pos4++) {
            switch (pos4%5) {
                case 0:
                    chars4[pos4] = (char) ((int) chars4[pos4] ^ (int) 95);
                    break;
                case 1:
                    chars4[pos4] = (char) ((int) chars4[pos4] ^ (int) 10);
                    break;
                case 2:
                    chars4[pos4] = (char) ((int) chars4[pos4] ^ (int) 118);
                    break;
                case 3:
                    chars4[pos4] = (char) ((int) chars4[pos4] ^ (int) 10);
                    break;
                default:
                    chars4[pos4] = (char) ((int) chars4[pos4] ^ (int) 100);
                    break;
            }
        }
        strings[4] = new String(chars4).intern();
        
        String encoded5 = "";
        char[] chars5 = encoded5.toCharArray();
        for (int pos5 = 0; pos5 < chars5.length; pos5++) {
            switch (pos5%5) {
                case 0:
                    chars5[pos5] = (char) ((int) chars5[pos5] ^ (int) 95);
                    break;
                case 1:
                    chars5[pos5] = (char) ((int) chars5[pos5] ^ (int) 10);
                    break;
                case 2:
                    chars5[pos5] = (char) ((int) chars5[pos5] ^ (int) 118);
                    break;
                case 3:
                    chars5[pos5] = (char) ((int) chars5[pos5] ^ (int) 10);
                    break;
                default:
                    chars5[pos5] = (char) ((int) chars5[pos5] ^ (int) 100);
                    break;
            }
        }
        strings[5] = new String(chars5).intern();
        
        // Entry 6 is both the preference key and the JSON field name for sessionKey.
        String encoded6 = "";
        char[] chars6 = encoded6.toCharArray();
        for (int pos6 = 0; pos6 < chars6.length; pos6++) {
            switch (pos6%5) {
                case 0:
                    chars6[pos6] = (char) ((int) chars6[pos6] ^ (int) 95);
                    break;
                case 1:
                    chars6[pos6] = (char) ((int) chars6[pos6] ^ (int) 10);
                    break;
                case 2:
                    chars6[pos6] = (char) ((int) chars6[pos6] ^ (int) 118);
                    break;
                case 3:
                    chars6[pos6] = (char) ((int) chars6[pos6] ^ (int) 10);
                    break;
                default:
                    chars6[pos6] = (char) ((int) chars6[pos6] ^ (int) 100);
                    break;
            }
        }
        strings[6] = new String(chars6).intern();
        
        String encoded7 = "";
        char[] chars7 = encoded7.toCharArray();
        for (int pos7 = 0; pos7 < chars7.length; pos7++) {
            switch (pos7%5) {
                case 0:
                    chars7[pos7] = (char) ((int) chars7[pos7] ^ (int) 95);
                    break;
                case 1:
                    chars7[pos7] = (char) ((int) chars7[pos7] ^ (int) 10);
                    break;
                case 2:
                    chars7[pos7] = (char) ((int) chars7[pos7] ^ (int) 118);
                    break;
                case 3:
                    chars7[pos7] = (char) ((int) chars7[pos7] ^ (int) 10);
                    break;
                default:
                    chars7[pos7] = (char) ((int) chars7[pos7] ^ (int) 100);
                    break;
            }
        }
        strings[7] = new String(chars7).intern();
        
        String encoded8 = "";
        char[] chars8 = encoded8.toCharArray();
        for (int pos8 = 0; pos8 < chars8.length; pos8++) {
            switch (pos8%5) {
                case 0:
                    chars8[pos8] = (char) ((int) chars8[pos8] ^ (int) 95);
                    break;
                case 1:
                    chars8[pos8] = (char) ((int) chars8[pos8] ^ (int) 10);
                    break;
                case 2:
                    chars8[pos8] = (char) ((int) chars8[pos8] ^ (int) 118);
                    break;
                case 3:
                    chars8[pos8] = (char) ((int) chars8[pos8] ^ (int) 10);
                    break;
                default:
                    chars8[pos8] = (char) ((int) chars8[pos8] ^ (int) 100);
                    break;
            }
        }
        strings[8] = new String(chars8).intern();
        
        String encoded9 = "";
        char[] chars9 = encoded9.toCharArray();
        for (int pos9 = 0; pos9 < chars9.length; pos9++) {
            switch (pos9%5) {
                case 0:
                    chars9[pos9] = (char) ((int) chars9[pos9] ^ (int) 95);
                    break;
                case 1:
                    chars9[pos9] = (char) ((int) chars9[pos9] ^ (int) 10);
                    break;
                case 2:
                    chars9[pos9] = (char) ((int) chars9[pos9] ^ (int) 118);
                    break;
                case 3:
                    chars9[pos9] = (char) ((int) chars9[pos9] ^ (int) 10);
                    break;
                default:
                    chars9[pos9] = (char) ((int) chars9[pos9] ^ (int) 100);
                    break;
            }
        }
        strings[9] = new String(chars9).intern();
        
        String encoded10 = "";
        char[] chars10 = encoded10.toCharArray();
        for (int pos10 = 0; pos10 < chars10.length; pos10++) {
            switch (pos10%5) {
                case 0:
                    chars10[pos10] = (char) ((int) chars10[pos10] ^ (int) 95);
                    break;
                case 1:
                    chars10[pos10] = (char) ((int) chars10[pos10] ^ (int) 10);
                    break;
                case 2:
                    chars10[pos10] = (char) ((int) chars10[pos10] ^ (int) 118);
                    break;
                case 3:
                    chars10[pos10] = (char) ((int) chars10[pos10] ^ (int) 10);
                    break;
                default:
                    chars10[pos10] = (char) ((int) chars10[pos10] ^ (int) 100);
                    break;
            }
        }
        strings[10] = new String(chars10).intern();
        
        String encoded11 = "";
        char[] chars11 = encoded11.toCharArray();
        for (int pos11 = 0; pos11 < chars11.length; pos11++) {
            switch (pos11%5) {
                case 0:
                    chars11[pos11] = (char) ((int) chars11[pos11] ^ (int) 95);
                    break;
                case 1:
                    chars11[pos11] = (char) ((int) chars11[pos11] ^ (int) 10);
                    break;
                case 2:
                    chars11[pos11] = (char) ((int) chars11[pos11] ^ (int) 118);
                    break;
                case 3:
                    chars11[pos11] = (char) ((int) chars11[pos11] ^ (int) 10);
                    break;
                default:
                    chars11[pos11] = (char) ((int) chars11[pos11] ^ (int) 100);
                    break;
            }
        }
        strings[11] = new String(chars11).intern();
        
        String encoded12 = "";
        char[] chars12 = encoded12.toCharArray();
        for (int pos12 = 0; pos12 < chars12.length; pos12++) {
            switch (pos12%5) {
                case 0:
                    chars12[pos12] = (char) ((int) chars12[pos12] ^ (int) 95);
                    break;
                case 1:
                    chars12[pos12] = (char) ((int) chars12[pos12] ^ (int) 10);
                    break;
                case 2:
                    chars12[pos12] = (char) ((int) chars12[pos12] ^ (int) 118);
                    break;
                case 3:
                    chars12[pos12] = (char) ((int) chars12[pos12] ^ (int) 10);
                    break;
                default:
                    chars12[pos12] = (char) ((int) chars12[pos12] ^ (int) 100);
                    break;
            }
        }
        strings[12] = new String(chars12).intern();
        
        String encoded13 = "";
        char[] chars13 = encoded13.toCharArray();
        for (int pos13 = 0; pos13 < chars13.length; pos13++) {
            switch (pos13%5) {
                case 0:
                    chars13[pos13] = (char) ((int) chars13[pos13] ^ (int) 95);
                    break;
                case 1:
                    chars13[pos13] = (char) ((int) chars13[pos13] ^ (int) 10);
                    break;
                case 2:
                    chars13[pos13] = (char) ((int) chars13[pos13] ^ (int) 118);
                    break;
                case 3:
                    chars13[pos13] = (char) ((int) chars13[pos13] ^ (int) 10);
                    break;
                default:
                    chars13[pos13] = (char) ((int) chars13[pos13] ^ (int) 100);
                    break;
            }
        }
        strings[13] = new String(chars13).intern();
        
        // Entry 14 names the stored payload that loadPayload reads, processStop saves and
        // processStart clears.
        String encoded14 = "";
        char[] chars14 = encoded14.toCharArray();
        for (int pos14 = 0; pos14 < chars14.length; pos14++) {
            switch (pos14%5) {
                case 0:
                    chars14[pos14] = (char) ((int) chars14[pos14] ^ (int) 95);
                    break;
                case 1:
                    chars14[pos14] = (char) ((int) chars14[pos14] ^ (int) 10);
                    break;
                case 2:
                    chars14[pos14] = (char) ((int) chars14[pos14] ^ (int) 118);
                    break;
                case 3:
                    chars14[pos14] = (char) ((int) chars14[pos14] ^ (int) 10);
                    break;
                default:
                    chars14[pos14] = (char) ((int) chars14[pos14] ^ (int) 100);
                    break;
            }
        }
        strings[14] = new String(chars14).intern();
        
        // Entry 15 is the encoding name passed to getBytes when processStop measures the payload
        // size.
        String encoded15 = "";
        char[] chars15 = encoded15.toCharArray();
        for (int pos15 = 0; pos15 < chars15.length; pos15++) {
            switch (pos15%5) {
                case 0:
                    chars15[pos15] = (char) ((int) chars15[pos15] ^ (int) 95);
                    break;
                case 1:
                    chars15[pos15] = (char) ((int) chars15[pos15] ^ (int) 10);
                    break;
                case 2:
                    chars15[pos15] = (char) ((int) chars15[pos15] ^ (int) 118);
                    break;
                case 3:
                    chars15[pos15] = (char) ((int) chars15[pos15] ^ (int) 10);
                    break;
                default:
                    chars15[pos15] = (char) ((int) chars15[pos15] ^ (int) 100);
                    break;
            }
        }
        strings[15] = new String(chars15).intern();
        
        String encoded16 = "";
        char[] chars16 = encoded16.toCharArray();
        for (int pos16 = 0; pos16 < chars16.length; pos16++) {
            switch (pos16%5) {
                case 0:
                    chars16[pos16] = (char) ((int) chars16[pos16] ^ (int) 95);
                    break;
                case 1:
                    chars16[pos16] = (char) ((int) chars16[pos16] ^ (int) 10);
                    break;
                case 2:
                    chars16[pos16] = (char) ((int) chars16[pos16] ^ (int) 118);
                    break;
                case 3:
                    chars16[pos16] = (char) ((int) chars16[pos16] ^ (int) 10);
                    break;
                default:
                    chars16[pos16] = (char) ((int) chars16[pos16] ^ (int) 100);
                    break;
            }
        }
        strings[16] = new String(chars16).intern();
        
        String encoded17 = "";
        char[] chars17 = encoded17.toCharArray();
        for (int pos17 = 0; pos17 < chars17.length; pos17++) {
            switch (pos17%5) {
                case 0:
                    chars17[pos17] = (char) ((int) chars17[pos17] ^ (int) 95);
                    break;
                case 1:
                    chars17[pos17] = (char) ((int) chars17[pos17] ^ (int) 10);
                    break;
                case 2:
                    chars17[pos17] = (char) ((int) chars17[pos17] ^ (int) 118);
                    break;
                case 3:
                    chars17[pos17] = (char) ((int) chars17[pos17] ^ (int) 10);
                    break;
                default:
                    chars17[pos17] = (char) ((int) chars17[pos17] ^ (int) 100);
                    break;
            }
        }
        strings[17] = new String(chars17).intern();
        
        // Entry 18 is the preference key of the last stop time, written by processStop and read by
        // the first processStart.
        String encoded18 = "";
        char[] chars18 = encoded18.toCharArray();
        for (int pos18 = 0; pos18 < chars18.length; pos18++) {
            switch (pos18%5) {
                case 0:
                    chars18[pos18] = (char) ((int) chars18[pos18] ^ (int) 95);
                    break;
                case 1:
                    chars18[pos18] = (char) ((int) chars18[pos18] ^ (int) 10);
                    break;
                case 2:
                    chars18[pos18] = (char) ((int) chars18[pos18] ^ (int) 118);
                    break;
                case 3:
                    chars18[pos18] = (char) ((int) chars18[pos18] ^ (int) 10);
                    break;
                default:
                    chars18[pos18] = (char) ((int) chars18[pos18] ^ (int) 100);
                    break;
            }
        }
        strings[18] = new String(chars18).intern();
        
        // Entry 19 is the field holding the array of per-name durations in the stored payload.
        String encoded19 = "";
        char[] chars19 = encoded19.toCharArray();
        for (int pos19 = 0; pos19 < chars19.length; pos19++) {
            switch (pos19%5) {
                case 0:
                    chars19[pos19] = (char) ((int) chars19[pos19] ^ (int) 95);
                    break;
                case 1:
                    chars19[pos19] = (char) ((int) chars19[pos19] ^ (int) 10);
                    break;
                case 2:
                    chars19[pos19] = (char) ((int) chars19[pos19] ^ (int) 118);
                    break;
                case 3:
                    chars19[pos19] = (char) ((int) chars19[pos19] ^ (int) 10);
                    break;
                default:
                    chars19[pos19] = (char) ((int) chars19[pos19] ^ (int) 100);
                    break;
            }
        }
        strings[19] = new String(chars19).intern();
        
        String encoded20 = "";
        char[] chars20 = encoded20.toCharArray();
        for (int pos20 = 0; pos20 < chars20.length; pos20++) {
            switch (pos20%5) {
                case 0:
                    chars20[pos20] = (char) ((int) chars20[pos20] ^ (int) 95);
                    break;
                case 1:
                    chars20[pos20] = (char) ((int) chars20[pos20] ^ (int) 10);
                    break;
                case 2:
                    chars20[pos20] = (char) ((int) chars20[pos20] ^ (int) 118);
                    break;
                case 3:
                    chars20[pos20] = (char) ((int) chars20[pos20] ^ (int) 10);
                    break;
                default:
                    chars20[pos20] = (char) ((int) chars20[pos20] ^ (int) 100);
                    break;
            }
        }
        strings[20] = new String(chars20).intern();
        
        String encoded21 = "";
        char[] chars21 = encoded21.toCharArray();
        for (int pos21 = 0; pos21 < chars21.length; pos21++) {
            switch (pos21%5) {
                case 0:
                    chars21[pos21] = (char) ((int) chars21[pos21] ^ (int) 95);
                    break;
                case 1:
                    chars21[pos21] = (char) ((int) chars21[pos21] ^ (int) 10);
                    break;
                case 2:
                    chars21[pos21] = (char) ((int) chars21[pos21] ^ (int) 118);
                    break;
                case 3:
                    chars21[pos21] = (char) ((int) chars21[pos21] ^ (int) 10);
                    break;
                default:
                    chars21[pos21] = (char) ((int) chars21[pos21] ^ (int) 100);
                    break;
            }
        }
        strings[21] = new String(chars21).intern();
        
        String encoded22 = "";
        char[] chars22 = encoded22.toCharArray();
        for (int pos22 = 0; pos22 < chars22.length; pos22++) {
            switch (pos22%5) {
                case 0:
                    chars22[pos22] = (char) ((int) chars22[pos22] ^ (int) 95);
                    break;
                case 1:
                    chars22[pos22] = (char) ((int) chars22[pos22] ^ (int) 10);
                    break;
                case 2:
                    chars22[pos22] = (char) ((int) chars22[pos22] ^ (int) 118);
                    break;
                case 3:
                    chars22[pos22] = (char) ((int) chars22[pos22] ^ (int) 10);
                    break;
                default:
                    chars22[pos22] = (char) ((int) chars22[pos22] ^ (int) 100);
                    break;
            }
        }
        strings[22] = new String(chars22).intern();
        
        String encoded23 = "";
        char[] chars23 = encoded23.toCharArray();
        for (int pos23 = 0; pos23 < chars23.length; pos23++) {
            switch (pos23%5) {
                case 0:
                    chars23[pos23] = (char) ((int) chars23[pos23] ^ (int) 95);
                    break;
                case 1:
                    chars23[pos23] = (char) ((int) chars23[pos23] ^ (int) 10);
                    break;
                case 2:
                    chars23[pos23] = (char) ((int) chars23[pos23] ^ (int) 118);
                    break;
                case 3:
                    chars23[pos23] = (char) ((int) chars23[pos23] ^ (int) 10);
                    break;
                default:
                    chars23[pos23] = (char) ((int) chars23[pos23] ^ (int) 100);
                    break;
            }
        }
        strings[23] = new String(chars23).intern();
        
        String encoded24 = "";
        char[] chars24 = encoded24.toCharArray();
        for (int pos24 = 0; pos24 < chars24.length; pos24++) {
            switch (pos24%5) {
                case 0:
                    chars24[pos24] = (char) ((int) chars24[pos24] ^ (int) 95);
                    break;
                case 1:
                    chars24[pos24] = (char) ((int) chars24[pos24] ^ (int) 10);
                    break;
                case 2:
                    chars24[pos24] = (char) ((int) chars24[pos24] ^ (int) 118);
                    break;
                case 3:
                    chars24[pos24] = (char) ((int) chars24[pos24] ^ (int) 10);
                    break;
                default:
                    chars24[pos24] = (char) ((int) chars24[pos24] ^ (int) 100);
                    break;
            }
        }
        strings[24] = new String(chars24).intern();
        
        String encoded25 = "";
        char[] chars25 = encoded25.toCharArray();
        for (int pos25 = 0; pos25 < chars25.length; pos25++) {
            switch (pos25%5) {
                case 0:
                    chars25[pos25] = (char) ((int) chars25[pos25] ^ (int) 95);
                    break;
                case 1:
                    chars25[pos25] = (char) ((int) chars25[pos25] ^ (int) 10);
                    break;
                case 2:
                    chars25[pos25] = (char) ((int) chars25[pos25] ^ (int) 118);
                    break;
                case 3:
                    chars25[pos25] = (char) ((int) chars25[pos25] ^ (int) 10);
                    break;
                default:
                    chars25[pos25] = (char) ((int) chars25[pos25] ^ (int) 100);
                    break;
            }
        }
        strings[25] = new String(chars25).intern();
        
        String encoded26 = "";
        char[] chars26 = encoded26.toCharArray();
        for (int pos26 = 0; pos26 < chars26.length; pos26++) {
            switch (pos26%5) {
                case 0:
                    chars26[pos26] = (char) ((int) chars26[pos26] ^ (int) 95);
                    break;
                case 1:
                    chars26[pos26] = (char) ((int) chars26[pos26] ^ (int) 10);
                    break;
                case 2:
                    chars26[pos26] = (char) ((int) chars26[pos26] ^ (int) 118);
                    break;
                case 3:
                    chars26[pos26] = (char) ((int) chars26[pos26] ^ (int) 10);
                    break;
                default:
                    chars26[pos26] = (char) ((int) chars26[pos26] ^ (int) 100);
                    break;
            }
        }
        strings[26] = new String(chars26).intern();
        
        String encoded27 = "";
        char[] chars27 = encoded27.toCharArray();
        for (int pos27 = 0; pos27 < chars27.length; pos27++) {
            switch (pos27%5) {
                case 0:
                    chars27[pos27] = (char) ((int) chars27[pos27] ^ (int) 95);
                    break;
                case 1:
                    chars27[pos27] = (char) ((int) chars27[pos27] ^ (int) 10);
                    break;
                case 2:
                    chars27[pos27] = (char) ((int) chars27[pos27] ^ (int) 118);
                    break;
                case 3:
                    chars27[pos27] = (char) ((int) chars27[pos27] ^ (int) 10);
                    break;
                default:
                    chars27[pos27] = (char) ((int) chars27[pos27] ^ (int) 100);
                    break;
            }
        }
        strings[27] = new String(chars27).intern();
        
        String encoded28 = "";
        char[] chars28 = encoded28.toCharArray();
        for (int pos28 = 0; pos28 < chars28.length; pos28++) {
            switch (pos28%5) {
                case 0:
                    chars28[pos28] = (char) ((int) chars28[pos28] ^ (int) 95);
                    break;
                case 1:
                    chars28[pos28] = (char) ((int) chars28[pos28] ^ (int) 10);
                    break;
                case 2:
                    chars28[pos28] = (char) ((int) chars28[pos28] ^ (int) 118);
                    break;
                case 3:
                    chars28[pos28] = (char) ((int) chars28[pos28] ^ (int) 10);
                    break;
                default:
                    chars28[pos28] = (char) ((int) chars28[pos28] ^ (int) 100);
                    break;
            }
        }
        strings[28] = new String(chars28).intern();
        
        // Entry 29 is the message logged when endSession's context class differs from the open
        // session's name.
        String encoded29 = "";
        char[] chars29 = encoded29.toCharArray();
        for (int pos29 = 0; pos29 < chars29.length; pos29++) {
            switch (pos29%5) {
                case 0:
                    chars29[pos29] = (char) ((int) chars29[pos29] ^ (int) 95);
                    break;
                case 1:
                    chars29[pos29] = (char) ((int) chars29[pos29] ^ (int) 10);
                    break;
                case 2:
                    chars29[pos29] = (char) ((int) chars29[pos29] ^ (int) 118);
                    break;
                case 3:
                    chars29[pos29] = (char) ((int) chars29[pos29] ^ (int) 10);
                    break;
                default:
                    chars29[pos29] = (char) ((int) chars29[pos29] ^ (int) 100);
                    break;
            }
        }
        strings[29] = new String(chars29).intern();
        
    }
	
	/**
	 * Static, so it is shared rather than kept per tracker; startSession sets it to true.
	 */
	static public boolean started = false;
        
	/**
	 * Static like started; endSession sets it to true once its context passes checkContext.
	 */
	static public boolean stopped = false;

}
