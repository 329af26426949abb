/*
 * Downloads one URL to a local file on a background thread, resumes partial files, and notifies
 * registered listeners when the file is complete. Each run first fetches the remote size with a
 * separate GET and compares it with the file's current length. It then either reports completion
 * at once or requests the remaining bytes with a Range header. Progress is kept in the shared size
 * fields that getDownloadPersent reads, and stop() sets a volatile flag that the copy loop checks.
 * Only one download thread runs at a time: a download call made while it runs only clears the stop
 * flag.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownloadManager {
    private static final String TAG = "DownloadManager";
    /**
     * Remote size from getNetFileSize, or -1 when that request failed.
     */
    private long netFileLenght;
    /**
     * Starts as the file's length on disk and grows with each write, so it can be compared
     * directly with netFileLenght.
     */
    private long localFileLenght;
    private Thread mDownloadThread;
    private static DownloadManager mInstance = new DownloadManager();
    /**
     * volatile so that a stop() called from another thread is seen by the download thread.
     */
    private volatile boolean stop;

    public interface DownloadListener {
        void onDownloadComplete(String filePath);
    }

    /**
     * A copy-on-write list lets listeners be added or removed while the download thread iterates
     * it, without a ConcurrentModificationException.
     */
    private List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadManager.DownloadListener>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return mInstance;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListenr(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void stop() {
        this.stop = true;
    }

    public void download(final String url, final String path) {
        // The flag is cleared before the alive check, so calling download right after stop() while
        // the old thread still runs clears stop and lets that transfer continue.
        stop = false;
        if (mDownloadThread == null || !mDownloadThread.isAlive()) {
            mDownloadThread = new Thread() {

                @Override
                public void run() {
                    // getNetFileSize yields -1 when the size request fails or is not a 200. With
                    // -1, nothing is downloaded and no completion is reported.
                    netFileLenght = getNetFileSize(url);
                    // File.length gives 0 for a missing file, so a first download starts at byte
                    // 0.
                    localFileLenght = getLocalFileSize(path);
                    if (netFileLenght < 0) {
                        return;
                    }
                    // For example, with 1000 bytes remote and 1000 on disk, listeners are told at
                    // once and no transfer is made.
                    if (localFileLenght >= netFileLenght) {
                        GLog.i(TAG, "下载已完成");
                        for (DownloadListener downloadListener : listeners) {
                            downloadListener.onDownloadComplete(path);
                        }
                    } else {
                        GLog.i(TAG, "netFileLenght : " + netFileLenght + " localFileLenght : " + localFileLenght);
                        HttpClient httpClient = new DefaultHttpClient();
                        // 5000 ms socket read timeout for the transfer request.
                        httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
                        HttpGet get = new HttpGet(url);
                        // Resume from the bytes already on disk
                        get.addHeader("Range", "bytes=" + localFileLenght + "-");
                        RandomAccessFile raf = null;
                        try {
                            HttpResponse response = httpClient.execute(get);
                            int code = response.getStatusLine().getStatusCode();
                            HttpEntity entity = response.getEntity();
                            // Any status below 400 is accepted: 206 continues from the offset, and
                            // 200 is handled just below by restarting the file.
                            if (entity != null && code < 400) {
                                File file = new File(path);
                                raf = new RandomAccessFile(file, "rw");
                                if (code == 200) {
                                    // The server sent the whole body, so the file is rewritten.
                                    localFileLenght = 0;
                                    raf.setLength(0);
                                }
                                // On a 206 response, writing resumes where the file ended; with
                                // 400 bytes on disk, the first new byte goes to offset 400.
                                raf.seek(localFileLenght);
                                InputStream is = entity.getContent();
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = is.read(buffer)) != -1) {
                                    // The check comes after a read, so that chunk is dropped.
                                    // localFileLenght then stays below netFileLenght and no
                                    // completion is reported.
                                    if (stop) {
                                        break;
                                    }
                                    raf.write(buffer, 0, len);
                                    localFileLenght += len;
                                }
                                raf.close();
                                is.close();
                                httpClient.getConnectionManager().shutdown();
                                // Completion needs the written count to equal the reported size
                                // exactly; a short or stopped transfer leaves the file partial for
                                // a later resume.
                                if (localFileLenght == netFileLenght) {
                                    GLog.i(TAG, "下载完成");
                                    for (DownloadListener downloadListener : listeners) {
                                        downloadListener.onDownloadComplete(path);
                                    }
                                }
                            }
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (raf != null) {
                                try {
                                    raf.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                }
            };
            mDownloadThread.start();
        }
    }

    /**
     * Returns a fraction rather than a percentage, e.g. 250 of 1000 bytes gives 0.25. It returns 0
     * before any size is known.
     */
    public float getDownloadPersent() {
        if (netFileLenght == 0) {
            return 0;
        } else {
            return (float) localFileLenght / netFileLenght;
        }
    }

    /**
     * Returns 0 when the file does not exist.
     */
    public static Long getLocalFileSize(String fileName) {
        File f = new File(fileName);
        return f.length();
    }

    /**
     * Sends a full GET and keeps only the Content-Length. It yields -1 on a missing entity, a
     * status other than 200, or an exception, and also when the length is unknown, since
     * getContentLength then returns a negative value. The client is shut down in every case.
     */
    public static Long getNetFileSize(String httpUrl) {
        HttpClient client = new DefaultHttpClient();
        client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
        HttpGet get = new HttpGet(httpUrl);
        Long count = -1L;
        try {
            HttpResponse response = client.execute(get);
            int code = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null && code == 200) {
                count = entity.getContentLength(); // 文件大小
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return count;
    }
}
