/*
 * Abstract download listener with callbacks for start, progress (completed and total length),
 * success with the resulting file, failure text, and cancellation.
 */
package cn.com.torreren.update;

/*下载文件的监听器*/
public abstract class AbsFileProgressCallback {

    public abstract void onStart();

    public abstract void onProgress(long completeLength, long totalLength, boolean hasDownloadSize);

    public abstract void onSuccess(String responseFile);

    public abstract void onFailed(String failInfo);

    public abstract void onCancle();
}
