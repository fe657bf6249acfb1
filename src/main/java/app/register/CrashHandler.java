/*
 * Installs itself as the process's default uncaught-exception handler and, while enabled, turns
 * each crash into a JSON report entry kept in a private app file. On a crash it loads the saved
 * array, merges the new stack trace into it, rewrites the file and starts a CrashUploader thread,
 * waiting up to two seconds before passing the crash on. createPayload later reads that file back
 * and wraps it with app id, network type and extras for sending, either from handleAction or from
 * CrashUploader. Both senders must hold acquireLock, which pairs an in-process lock with a file
 * lock, and must call releaseLock afterwards.
 */
package app.register;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.state.AppState;
import app.device.DeviceInfo;
import app.device.StringUtils;
import app.log.Logger;
import app.io.IoUtils;

// 捕获程序崩解的类，实现UncaughtExceptionHandler接口
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created in the static block right after the string table, so getInstance returns a non-null
     * handler once the class has loaded.
     */
    private static CrashHandler instance;
    /**
     * Guards the file lock inside this process; acquireLock uses tryLock so a second caller fails
     * at once instead of waiting. releaseLock unlocks it, which only works on the thread that took
     * it.
     */
    private Lock mutex = new ReentrantLock();
    /**
     * Channel lock on the lock file, held from a successful acquireLock until releaseLock; it
     * keeps other processes from handling the reports file at the same time.
     */
    private FileLock lock;
    private FileOutputStream lockStream;
    /**
     * Set by register, enable and disable, and read by uncaughtException and CrashUploader, so
     * register must run before a crash for the crash to be saved.
     */
    Context context;

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    /**
     * Checked in uncaughtException; when false the crash is only logged and then passed on.
     */
    public boolean enabled = true;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Merges ex into array and returns it. A stored entry with the same stack-trace text gets its
     * count raised, its timestamp refreshed, and is moved to the end; otherwise a new entry with
     * count 1 is appended. A null array is replaced by a new one. JSON and package-lookup failures
     * are swallowed, so the returned array may lack the new entry.
     */
    private JSONArray recordError(
            final Context context,
            JSONArray array,
            Throwable ex,
            String source) {
        // The full printed stack trace is the identity key used to spot a repeat of the same crash
        // at the comparison below.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);

        String error = writer.toString();

        if (array == null) {
            array = new JSONArray();
        }
        source += ex.toString();
        try {
            // Keeps the last segment that ends with either of two suffixes. If none matches,
            // source keeps its whole text, and if split throws, source is also left unchanged.
            String[] segs = source.split("");
            if (segs.length > 1) {
                for (int i = segs.length - 1; i >= 0; i--) {
                    if (segs[i].endsWith(strings[4])
                            || segs[i].endsWith(strings[1])) {
                        source = segs[i];
                        break;
                    }
                }
            }
        } catch (NullPointerException | PatternSyntaxException ne) {
        }

        try {
            JSONObject obj = null;

            // Declared outside the loop so that after a match it still holds the matched index for
            // removeEntry.
            int i = 0;
            for (i = 0; i < array.length(); i++) {
                obj = array.optJSONObject(i);
                if (obj != null && error.equals(obj.getString(strings[0]))) {
                    int counts = obj.getInt(strings[9]) + 1;
                    obj.put(strings[9], counts);
                    obj.put(strings[3], AppState.currentTime());
                    break;
                }
                // Cleared on each miss so that a loop ending with no match leaves obj null and
                // sends control to the branch that builds a new entry.
                obj = null;
            }

            if (obj != null) {
                // Removing and re-appending keeps the most recently repeated crash at the end of
                // the array.
                array = removeEntry(array, i);
                array.put(obj);

            } else {
                obj = new JSONObject();
                obj.put(strings[3], AppState.currentTime());
                obj.put(strings[0], error);
                obj.put(strings[8], source);
                obj.put(strings[9], 1);

                // Network type is stored when either context is non-null, and the call passes the
                // parameter context.
                if (context != null || this.context != null) {
                    obj.put(strings[7], DeviceInfo.getNetworkType(context));
                }

                // Version name and code come from the registered context's package info; a missing
                // version name is replaced by a fixed value from the table, and the code is stored
                // as text.
                if (this.context != null) {
                    PackageInfo pi = this.context.getPackageManager()
                            .getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    if (pi != null) {
                        String name = pi.versionName == null ?
                                strings[5] : pi.versionName;
                        obj.put(strings[6], name);
                        obj.put(strings[2], String.valueOf(pi.versionCode));
                    }
                }
                array.put(obj);
            }

        } catch (JSONException jse) {
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        return array;
    }

    /**
     * Returns a new array holding every element except the one at index; an index outside the
     * range copies all of them, and a null input gives null. Elements whose get throws are
     * skipped.
     */
    private static JSONArray removeEntry(JSONArray array, int index) {
        JSONArray ret = null;

        if (array != null) {
            ret = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                if (i != index) {
                    try {
                        ret.put(array.get(i));
                    } catch (JSONException e) {
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The action argument is only logged. Work is done only when app equals the table entry that
     * createPayload also stores as its type value, the context is non-null and AppState allows
     * uploads. A busy lock just logs and returns.
     */
    public static void handleAction(
            Context context,
            String app,
            String action) {

        Logger.debug(strings[18],
                new StringBuilder(strings[25])
                .append(app)
                .append(strings[24])
                .append(action)
                .toString());
        if (StringUtils.isEmpty(app)) {
            Logger.debug(strings[18], strings[20]);
        } else if (app.equals(strings[14])) {
            CrashHandler crashHandler = CrashHandler.getInstance();

            if (context == null) {
                Logger.warn(strings[18], strings[22]);
            } else if (AppState.isUploadAllowed()) {
                boolean locked = crashHandler.acquireLock(context);
                if (locked) {
                    JSONObject payload = createPayload(context);
                    if (payload != null) {
                        IoUtils.send(context, payload);
                        // The file is removed as soon as send returns, without checking any result
                        // from it.
                        deleteReportFile(context);
                    }
                    // Released on the same thread that acquired it, as the mutex requires.
                    crashHandler.releaseLock();
                } else {
                    Logger.debug(strings[18], strings[23]);
                }
            }
        } else {
            Logger.warn(strings[18], strings[21]);
        }
    }

    /**
     * Overwrites the reports file with the array's JSON text in private mode; a null context or
     * empty text skips the write, and I/O errors are swallowed. getBytes uses the platform's
     * default charset.
     */
    private static void saveReports(Context context, JSONArray array) {
        String str = array.toString();
        if (str == null || str.length() <= 0 || context == null) {
            return;
        }

        try {
            FileOutputStream fos = context.openFileOutput(
                    strings[19], Context.MODE_PRIVATE);
            fos.write(str.getBytes());
            fos.flush();
            fos.close();

        } catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        }
    }

    /**
     * Releases the file lock, closes its stream, then unlocks the mutex. It runs both after a
     * successful acquireLock and from acquireLock's failure path, once the mutex is held.
     */
    final void releaseLock() {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
            }
        }
        if (lockStream != null) {
            try {
                lockStream.close();
            } catch (IOException e) {
            }
        }
        mutex.unlock();
    }

    /**
     * Removes the reports file from the app's files directory; a null context is only logged.
     * Callers are handleAction after sending, uncaughtException before rewriting, and
     * CrashUploader when an upload reports code 0.
     */
    public static void deleteReportFile(Context context) {
        if (context == null) {
            Logger.warn(strings[18], strings[26]);
        } else {
            File file = new File(context.getFilesDir(), strings[19]);

            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns null when there is no saved report array. Otherwise the object carries the array,
     * app id, a fixed type value, network type, and an extras object only when extras is
     * non-empty. Any exception while filling it is swallowed, so a partly filled payload can come
     * back.
     */
    public static JSONObject createPayload(Context context) {
        JSONArray array = loadReports(context);
        if (array == null) {
            return null;
        }

        JSONObject payload = new JSONObject();

        try {
            payload.put(strings[15], array);
            payload.put(strings[11], AppState.getAppId());
            payload.put(strings[13], strings[14]);

            payload.put(strings[10], DeviceInfo.getNetworkType(context));

            Map<String, String> extras = ContextExtras.collect(context);
            JSONObject obj = new JSONObject(extras);
            if (obj.length() > 0) {
                payload.put(strings[12], obj);
            }

        } catch (JSONException je) {
        } catch (Exception ee) {
        }

        return payload;
    }

    /**
     * Reads the whole reports file in 1024-byte chunks and parses it as a JSONArray; returns null
     * when the file is missing or empty, or when reading or parsing throws.
     */
    private static JSONArray loadReports(Context context) {
        JSONArray array = null;

        File file = new File(context.getFilesDir(), strings[19]);
        if (!file.exists()) {
            return array;
        }

        FileInputStream fis = null;

        try {
            fis = context.openFileInput(strings[19]);
            byte[] buffer = new byte[1024];
            StringBuffer buf = new StringBuffer();
            int len;

            while ((len = fis.read(buffer)) != -1)
            buf.append(new String(buffer, 0, len));

            if (buf.toString().length() > 0) {
                array = new JSONArray(buf.toString());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        return array;
    }

    /**
     * Returns true only when both the mutex and the file-channel lock are held. A null context or
     * a busy mutex returns false without touching any state. If the mutex was taken but the file
     * lock was not, releaseLock undoes the partial state before returning.
     */
    final boolean acquireLock(Context context) {
        boolean locked = false;

        if (context == null) {
            Logger.warn(strings[18], strings[28]);
        } else if (mutex.tryLock()) {
            try {
                // Opening in private mode creates or truncates the lock file; only the lock on its
                // channel matters, not its contents.
                lockStream = context.openFileOutput(
                        strings[27], Context.MODE_PRIVATE);
                lock = lockStream.getChannel().tryLock();
                if (lock != null) {
                    locked = true;
                }
            } catch (IOException e) {
            }
            if (!locked) {
                releaseLock();
            }
        }

        return locked;
    }

    /**
     * Stores the context and captures the previous default handler only once, so a second register
     * call does not record this handler as its own predecessor.
     */
    public final void register(Context context) {
        this.context = context;
        if (defaultHandler == null) {
            defaultHandler =  Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Also replaces the stored context, which crash saving and uploading use.
     */
    public final void enable(Context context) {
        this.context = context;
        this.enabled = true;
    }

    /**
     * Replaces the stored context as well; later crashes are only logged and forwarded.
     */
    public final void disable(Context context) {
        this.context = context;
        this.enabled = false;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // Load, merge, delete and save must run in this order so the rewritten file holds the old
        // reports plus this crash before the uploader reads it.
        if (enabled) {
            Logger.debug(strings[18], strings[16]);

            JSONArray array = loadReports(this.context);
            array = recordError(this.context, array, e, "");

            deleteReportFile(this.context);
            saveReports(this.context, array);

            CrashUploader uploader = new CrashUploader(this);
            uploader.start();
            try {
                // Bounds the wait so a slow upload cannot hold the crashing thread for more than
                // two seconds; an interrupt ends the wait early.
                uploader.join(2000);
            } catch (InterruptedException iee) {}

        } else {
            Logger.debug(strings[18], strings[17]);
        }

        // Skipping this handler itself avoids calling back into this method.
        if (defaultHandler != this) {
            defaultHandler.uncaughtException(thread, e);
        }
        throw new RuntimeException(e);
    }

    // Strings are kept XOR-masked and unmasked once when the class loads.
    private static String decode(String value) {
        // The key cycles with period five by character index, and XOR with the same key restores
        // the input; intern makes each result the JVM's pooled copy.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    /**
     * Filled once in the static block, and every message, file name and JSON key in the class is
     * read from it by index.
     */
    private static final String[] strings;
    static {
        String[] masked = {
                "FqonKsTq}r|-|rmtnfv<mdd",
                "XhUs[mnnx>gn|{",
                "RbValxHnEjSz[zqokLbNcqqo",
                "#espkd)NkQedo",
                "IityanSnuuN",
                "$MejV#`",
                "}QbNfo",
                "lJommlTppkulm",
                "dInOhior0iens",
                "wDneopt",
                "zOmzhBjlgk",
                "wBuqdFjthl",
                "^AtnpuE|fgkp",
                "_Lbrhs^chojt",
                "FTCIPSsciw`",
                "NQmtjleE|fas",
                "AWfkv%iyXpvkOjt[vmeKt\\fr}x",
                "9YijfPfu9Vqi]njjo",
                "JXHCQR@izqm@mz",
                "CblUissRskyph",
                "A`sgsTssu,NbnsuL`jkfmn_fxwKn]qpkrjomp[fnjs`o~p",
                "=u]kpGnpfmA]ldcknJ`mnjnm|wb?tRVyn`g,h~ktxpk$RCOWUONs^upmkwLy`(VEHqlk{v",
                "9}knsilp,CofkSnh.XvhylzH[vd6K`cLocfixctesuct[ncro[]]nl[`Dor0k`^(NCPS[bwXivtCjagrbmfk`Qw,m`cBsHknwg`pH#pfYfS-s&mtdm~QgfrastTdwroR^eczq_jmuZn~vkka!OwCR\0dfU|mofsl\"g;x_yphjRZ~z`{~mxpkI3nU!&",
                "_}haidw(^4MIH\\Xq!{ShutolK!lR~atttjbmu]gSiy_~sbyhr*iInbsjttSGrlfz`ytusi[yNIarnowcbq]vP~wJH{sy~cs^}LXEMXOznXUR",
                "$cs$`]xmn\"ncqas",
                "^#UpuLspjr00q~{`8jyymJ,VY",
                "FiKXKi\2\0" + "\";`PZ{IO'mp{rfpqq",
                "CvnjArlcUplgOh~pLe",
                "\f:F\"f||l\\apkR^3Rle_}PF"
        };
        // Sized at 29, the number of masked entries, so each one is unmasked into the slot with
        // the same index.
        strings = new String[29];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(masked[i]);
        }
        instance = new CrashHandler();
    }
}
