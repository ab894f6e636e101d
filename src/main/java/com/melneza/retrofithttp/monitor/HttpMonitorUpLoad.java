/*
 * Samples HTTP request results into a multiprocess preferences file keyed by URL path, and at most
 * once per interval drains that file on a background thread. addData writes each sampled result
 * and then calls upLoadData, which checks the uploading flag, the live static thread and
 * needUpLoad before starting a drain. While a drain runs, new results go to a second cache file,
 * which the drain's finally block clears. That block also resets the flag and stores the new
 * upload time, so the next interval starts from the end of the drain.
 */
package com.melneza.retrofithttp.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.melneza.baseutils.MultiprocessSharedPreferences;

import app.base.util.AdLogger;
import ddcg.AppContext;
import ddcg.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpMonitorUpLoad {

    /**
     * -1 means no time is stored yet, and needUpLoad treats it as the first run.
     */
    private volatile long lastUploadTime = -1;
    private SharedPreferences sharedPreferences;
    private SharedPreferences cacheSp;
    private AtomicBoolean uploading = new AtomicBoolean(false);
    /**
     * Static, so it is shared by every instance, and one live thread blocks uploads from all of
     * them.
     */
    private static Thread uploadThread;
    private Context context = AppContext.get();
    private static final String key_last_upload_time = "key_last_upload_time";
    /**
     * One minute in milliseconds, which needUpLoad compares the elapsed time against.
     */
    private static final long UPLOAD_INTERVAL = 1 * 60 * 1000;

    public HttpMonitorUpLoad() {
        sharedPreferences = MultiprocessSharedPreferences.getSharedPreferences(context, "file_http_monitor", Context.MODE_PRIVATE);
        cacheSp = MultiprocessSharedPreferences.getSharedPreferences(context, "file_http_monitor_cache", Context.MODE_PRIVATE);
        // Restores the time saved by an earlier instance or process; without a stored value the
        // field stays -1.
        if (sharedPreferences.contains(key_last_upload_time)) {
            lastUploadTime = sharedPreferences.getLong(key_last_upload_time, System.currentTimeMillis());
        }
    }

    /**
     * Copies every entry except the stored upload time into a String map, and returns null when
     * the input is null or empty, so callers read null as nothing to process.
     */
    private HashMap<String, String> handlerUpLoadMaps(Map<String, ?> maps, boolean isCache) {
        if (maps != null && maps.size() > 0) {
            AdLogger.log("HttpMonitorUpLoad", "upLoadData start isCache=" + isCache);
            Iterator<? extends Map.Entry<String, ?>> iterator = maps.entrySet().iterator();
            HashMap<String, String> upLoadMaps = new HashMap<>();
            while (iterator.hasNext()) {
                Map.Entry<String, ?> entry = iterator.next();
                if (key_last_upload_time.equals(entry.getKey())) {
                    continue;
                }
                // The cast holds because the only non-String value written to these files is the
                // Long upload time, which is skipped above.
                upLoadMaps.put(entry.getKey(), (String) entry.getValue());
            }
            AdLogger.log("HttpMonitorUpLoad", "upLoadData end size=" + upLoadMaps.size() + "   isCache=" + isCache);
            return upLoadMaps;
        }
        return null;
    }

    /**
     * Synchronized so concurrent callers see one consistent lastUploadTime. With lastUploadTime
     * 100000 and the clock at 161000, the gap of 61000 exceeds 60000 and this returns true; at
     * exactly 160000 it returns false.
     */
    private synchronized boolean needUpLoad() {
        boolean needUpLoad = false;
        // First run only records the start time
        if (lastUploadTime == -1) {
            lastUploadTime = System.currentTimeMillis();
            setLastUploadTime(lastUploadTime);
            return needUpLoad;
        }
        // No upload is tried offline, and the time is not updated, so the check repeats on the
        // next addData.
        if (!NetworkUtil.isConnected(context)){
            return needUpLoad;
        }
        AdLogger.log("HttpMonitorUpLoad", "needUpLoad System.currentTimeMillis() - lastUploadTime=" + (System.currentTimeMillis() - lastUploadTime) + "   time=" + UPLOAD_INTERVAL);
        if (System.currentTimeMillis() - lastUploadTime > UPLOAD_INTERVAL) {
            needUpLoad = true;
        }
        return needUpLoad;
    }

    private void setLastUploadTime(long lastUploadTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key_last_upload_time, lastUploadTime);
        editor.apply();
    }

    private void upLoadData() {
        // Either an active flag or a still-running thread from any instance stops a new drain.
        if (uploading.get()) {
            AdLogger.log("HttpMonitorUpLoad", "upLoadData  return-------------------------------------------");
            return;
        }
        if (uploadThread != null && uploadThread.isAlive()) {
            AdLogger.log("HttpMonitorUpLoad", "uploadThread thread is alive----------------------");
            return;
        }
        if (!needUpLoad()) {
            return;
        }
        // Set before the thread starts, so addData at once routes new results to cacheSp.
        uploading.set(true);
        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sharedPreferences != null) {
                        Map<String, ?> maps = sharedPreferences.getAll();
                        HashMap<String, String> upLoadMaps = handlerUpLoadMaps(maps, false);
                        if (upLoadMaps != null && upLoadMaps.size() > 0) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Clearing also drops the stored upload time, which the finally block
                            // writes back.
                            editor.clear();
                            editor.apply();
                        }
                    }
                } catch (Exception e) {
                    AdLogger.log("HttpMonitorUpLoad", "upLoadData error=" + e.getLocalizedMessage());
                } finally {
                    uploading.set(false);
                    // This runs even after an exception, so a failed drain still waits a full
                    // interval before the next one.
                    lastUploadTime = System.currentTimeMillis();
                    setLastUploadTime(lastUploadTime);
                    // Drop entries collected while the upload was running
                    if (cacheSp != null) {
                        Map<String, ?> maps = cacheSp.getAll();
                        HashMap<String, String> upLoadMaps = handlerUpLoadMaps(maps, true);
                        // handlerUpLoadMaps returns null for an empty cache, so the cache is
                        // cleared only when it holds entries.
                        if (upLoadMaps != null) {
                            SharedPreferences.Editor editor = cacheSp.edit();
                            editor.clear();
                            editor.apply();
                        }
                    }
                }
            }
        });
        uploadThread.start();

    }

    public void addData(Status status) {
        // Only about 5% of requests are recorded
        if (status == null || Math.random() >= 0.05) {
            return;
        }
        SharedPreferences.Editor editor;
        boolean useCacheSp = false;
        // Results that arrive mid-drain go to cacheSp, so the clear of the main file cannot
        // include them.
        if (uploading.get()) {
            editor = cacheSp.edit();
            useCacheSp = true;
        } else {
            editor = sharedPreferences.edit();
        }
        Uri uri = Uri.parse(status.url);
        String host = uri.getHost();
        String path = uri.getPath();
        AdLogger.log("HttpMonitorUpLoad", "addData start-------------------------------------------useCacheSp=" + useCacheSp);
        AdLogger.log("HttpMonitorUpLoad", "url=" + status.url + "   host=" + host + "   path=" + path);
        // A request to path /a/b with code 200 and time 3500 stores "200_3s" under /a/b, and with
        // time 2999 it stores "200". A later result for the same path overwrites the earlier one.
        if (status.time >= 3000) {
            editor.putString(path, status.code + "_3s");
        } else {
            editor.putString(path, status.code + "");
        }
        editor.apply();
        // Called on every sampled result; the checks inside decide whether a drain actually
        // starts.
        upLoadData();
        AdLogger.log("HttpMonitorUpLoad", "addData end--------------------------------------useCacheSp=" + useCacheSp);
    }

    public static class Status {

        public String url;
        public int code;
        public long time;
        public int network_type;

        public Status(String url, int code, long time) {
            this.url = url;
            this.code = code;
            this.time = time;
        }
    }

}
