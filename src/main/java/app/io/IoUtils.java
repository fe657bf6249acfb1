/*
 * Keeps usage and crash data as JSON files in the app's private files directory and posts JSON
 * arrays to one fixed upload endpoint. Each file is named "usage_<name>.json". saveJson and
 * loadJson replace or read one object per name. saveBatch appends items to the single "batch"
 * array file by reading, merging and rewriting it. The three public file methods are synchronized
 * on the class, so one read-merge-write cannot interleave with another. send wraps one payload and
 * calls upload on a new thread; upload does the POST on the caller's thread and reports a result
 * code to an optional listener.
 */
package app.io;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.PrefsStorage;
import network.UploadListener;

/**
 * 统计与崩溃数据的本地存储和上报
 */
public final class IoUtils {

    /**
     * Endpoint shared by send and upload.
     */
    private static final String UPLOAD_URL = "http://backend.example/v1/m/pda/crash/upload";

    // 名称可能为空, 加前缀后再作为文件名
    private static File file(Context context, String name) {
        // For example, name "batch" maps to usage_batch.json in the files directory, and a null
        // name gives "usage_null.json".
        return new File(context.getFilesDir(), "usage_" + name + ".json");
    }

    private static String read(File file) throws IOException {
        // The buffer is sized once from the file length, so the whole file is held in memory at
        // once.
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // read may return fewer bytes than requested, so the loop repeats until the buffer is
            // full; a -1 at an early end of file stops it.
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(bytes, "UTF-8");
    }

    private static void write(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 保存json, obj为null时删除
     */
    public static synchronized void saveJson(Context context, String name, JSONObject obj) {
        File file = file(context, name);
        try {
            if (obj == null) {
                // Deleting a file that does not exist just returns false, so passing null for an
                // unsaved name has no effect.
                file.delete();
            } else {
                write(file, obj.toString());
            }
        } catch (IOException e) {
            // Write failures are only printed; the caller gets no signal that the data was not
            // saved.
            e.printStackTrace();
        }
    }

    public static synchronized JSONObject loadJson(Context context, String name) {
        File file = file(context, name);
        try {
            // A missing file, an unreadable file and malformed JSON all give null, the same result
            // as nothing saved.
            return file.exists() ? new JSONObject(read(file)) : null;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * 追加到待上报的记录中
     */
    public static synchronized void saveBatch(Context context, JSONArray batch) {
        File file = file(context, "batch");
        try {
            // A missing batch file starts a new array. If the existing file does not parse, the
            // exception skips the write, so the new items are not stored and the old file stays as
            // it was.
            JSONArray all = file.exists() ? new JSONArray(read(file)) : new JSONArray();
            for (int i = 0; i < batch.length(); i++) {
                // Items are appended in order and duplicates are kept.
                all.put(batch.get(i));
            }
            write(file, all.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 累计保存的统计数据大小(字节)
     */
    public static void recordSize(Context context, int size) {
        PrefsStorage prefs = PrefsStorage.getInstance();
        // Reads, adds and writes back the stored total; for example, a stored 1200 plus size 300
        // stores 1500.
        prefs.putLong(context, "usage_size", prefs.getLong(context, "usage_size", 0) + size);
    }

    /**
     * 后台上报一条数据
     */
    public static void send(final Context context, JSONObject payload) {
        // The payload is wrapped before the thread starts, so upload gets a one-element array; the
        // result is discarded because no listener is passed.
        final JSONArray array = new JSONArray().put(payload);
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(context, array, null);
            }
        }).start();
    }

    /**
     * 在当前线程上报, 成功时listener收到0, 否则收到http状态码或-1
     */
    public static void upload(Context context, JSONArray array, UploadListener listener) {
        // -1 stays the result for any failure to connect, write, read or parse.
        int code = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // setDoOutput together with POST lets the array be written as the request body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(array.toString().getBytes("UTF-8"));
            out.close();
            // A status other than 200 passes through unchanged; for example, 500 reaches the
            // listener as 500.
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[1024];
                StringBuilder sb = new StringBuilder();
                int len;
                while ((len = in.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0, len, "UTF-8"));
                }
                in.close();
                // A 200 reply counts as success only when its body is JSON with "success" true,
                // which gives 0; a false or absent flag gives -1.
                code = new JSONObject(sb.toString()).optBoolean("success") ? 0 : -1;
            }
        } catch (IOException | JSONException e) {
            code = -1;
        }
        // The listener runs on the uploading thread, after the request has finished or failed.
        if (listener != null) {
            listener.onResult(code);
        }
    }
}
