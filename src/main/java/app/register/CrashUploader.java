/*
 * Background thread that CrashHandler.uncaughtException starts to upload saved crash reports. It
 * takes the handler's two-level lock, builds the payload from the saved file and passes it to
 * IoUtils.upload in a one-element array, registering itself as the listener. onResult deletes the
 * reports file when the result code is 0, leaving it for a later send otherwise. The lock is
 * released once the upload call returns.
 */
package app.register;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.Logger;
import app.io.IoUtils;
import network.UploadListener;

final class CrashUploader extends Thread implements UploadListener {

    /**
     * Supplies the context, the lock methods and the saved reports shared with the crashing
     * thread.
     */
    final CrashHandler crashHandler;

    CrashUploader(CrashHandler crashHandler) {
        super();

        this.crashHandler = crashHandler;
    }

    @Override
    public final void onResult(int code) {
        Logger.warn(strings[2], new StringBuilder(strings[3]).append(code).toString());

        // Only code 0 removes the reports file; any other code keeps it so the reports can be sent
        // again.
        if (code == 0) {
            CrashHandler.deleteReportFile(crashHandler.context);
        }
    }

    @Override
    public final void run() {
        // Without a registered context no lock or file is touched and the thread only logs.
        if (crashHandler.context == null) {
            Logger.warn(strings[2], strings[1]);

        } else {
            boolean locked = crashHandler.acquireLock(crashHandler.context);
            if (locked) {
                JSONObject payload = CrashHandler.createPayload(crashHandler.context);
                if (payload != null) {
                    // Only one payload per upload call
                    JSONArray array = new JSONArray();
                    array.put(payload);
                    IoUtils.upload(crashHandler.context, array, this);
                }
                crashHandler.releaseLock();
            } else {
                Logger.debug(strings[2], strings[0]);
            }
        }
    }

    // Strings are kept XOR-masked and unmasked once when the class loads.
    private static String decode(String value) {
        // Same unmasking scheme as CrashHandler, with a different five-key cycle.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        return new String(chars).intern();
    }

    private static final String[] strings;
    static {
        // Four slots, each filled by index from its own masked literal.
        String[] values = new String[4];
        values[1]=decode("WgTracvvbk)NndjolDolp/laka");values[2]=decode("YV]VCV\0QD;gvmq");values[3]=decode("D~jn~r,iein`i+");values[0]=decode("TrrpldA\\Hjr^Ydc{yo^HksFo{h^LuD");
        strings = values;
    }
}
