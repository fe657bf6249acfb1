package network;

/**
 * Only code 0 means success; any other code is a failure.
 */
public interface UploadListener {
    // code 0: 上传成功
    void onResult(int code);
}
