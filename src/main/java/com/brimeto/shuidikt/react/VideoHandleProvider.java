/*
 * Exposes video work to React Native as a native module: compressing local videos with an H.264
 * configuration, and downloading M3U8 streams one at a time into per-name folders under the app's
 * files directory. Download requests go into mTaskQueue. The first request starts an
 * M3U8DownloadTask and later ones wait as "prepareDownload". Each success or error callback
 * removes its entry and calls downloadNextDownloadVideo to start another. Progress and results
 * reach JavaScript as "DownloadState" device events. Final states persist in the "downloadState"
 * SharedPreferences, and the state queries combine them with the queue and the presence of each
 * folder's local.m3u8.
 */
package com.brimeto.shuidikt.react;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brimeto.shuidikt.model.TaskEntity;
import com.hdl.m3u8.M3U8DownloadTask;
import com.hdl.m3u8.bean.OnDownloadListener;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.mabeijianxi.smallvideorecord2.LocalMediaCompress;
import com.mabeijianxi.smallvideorecord2.jniinterface.FFmpegBridge;
import com.mabeijianxi.smallvideorecord2.model.LocalMediaConfig;
import com.mabeijianxi.smallvideorecord2.model.OnlyCompressOverBean;
import com.mabeijianxi.smallvideorecord2.model.VBRMode;
import com.dorvovel.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoHandleProvider extends ReactContextBaseJavaModule {
    /**
     * Pending and active downloads keyed by file name; an empty map means the next download
     * request starts at once.
     */
    private ConcurrentHashMap<String,TaskEntity> mTaskQueue;
    /**
     * Futures of FFmpeg jobs by file name, cancelled in bulk when the catalyst instance is
     * destroyed.
     */
    private WeakHashMap<String,Future> mFutureMap;
    /**
     * A single worker thread, so FFmpeg jobs submitted by downloadVideo run one after another.
     */
    private ExecutorService mExecutorService;
    /**
     * Drives log polling for FFmpeg jobs; cancelPrintLog swaps in a new Timer because a cancelled
     * Timer cannot schedule again.
     */
    private Timer mLogTimer = new Timer();
    private final static String DOWNLOAD_STATE = "downloadState";
    private final static String DOWNLOAD_TASK = "downloadTask";
    /**
     * The M3U8 download currently owned by this module; null means none has been started or the
     * last one was cleared after a stop.
     */
    private M3U8DownloadTask mM3U8DownloadTask;
    /**
     * Time of the last progress event, shared across downloads, used to send at most one event per
     * 1500 ms.
     */
    private long preUpdateDownloadTime = 0;

    public VideoHandleProvider(ReactApplicationContext reactContext) {
        super(reactContext);
        Log.d("VideoHandleProvider","init");
        mFutureMap = new WeakHashMap<>();
        mTaskQueue = new ConcurrentHashMap<>();
        mExecutorService  = Executors.newFixedThreadPool(1);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Cancels pending futures and the log timer, then stops the executor, so no job outlives
        // the React instance and emits into a dead context.
        super.onCatalystInstanceDestroy();
        Iterator<Future> iter = mFutureMap.values().iterator();
        while (iter.hasNext()){
            iter.next().cancel(true);
        }
        mFutureMap.clear();
        mExecutorService.shutdownNow();
        mLogTimer.cancel();
        mTaskQueue.clear();
        Log.d("VideoHandleProvider","onCatalystInstanceDestroy");
    }

    /**
     * VBR mode whose constructor overrides crfSize with 20 after the superclass has set its own
     * fields.
     */
    private class CRFVBRMode extends VBRMode {
        public CRFVBRMode(int videoBitrate, int maxBitrate) {
            super(videoBitrate, maxBitrate);
            this.crfSize = 20;
        }
    }

    /**
     * Takes the text after the last dot of the name part only, so "/a.b/clip.mp4" gives "mp4" and
     * "/a.b/clip" gives an empty string.
     */
    private String getFileSuffix(String originPath) {
        File file = new File(originPath);
        String fileName = file.getName();
        int index = fileName.lastIndexOf('.');
        if (index != -1) {
            return fileName.substring(index + 1);
        } else return "";
    }

    /**
     * Compression job run on its own thread by compress; it settles the promise itself because
     * compression blocks until finished.
     */
    private class VideoHandler implements Runnable{
        private String mScaleString;

        private LocalMediaConfig mConfig ;
        private Promise mPromise;

        public VideoHandler(String swhString,LocalMediaConfig config, Promise promise){
            mPromise = promise;
            mConfig = config;
            mScaleString = swhString;
        }

        private void handleVideo(Promise promise) {
            InnerLocalMediaCompress localMediaCompress = new InnerLocalMediaCompress(mConfig);
            localMediaCompress.setScaleWH(mScaleString);
            OnlyCompressOverBean onlyCompressOverBean = localMediaCompress.startCompress();
            // Success needs both a succeed flag from the library and an output file on disk; the
            // promise resolves with that file's URI string.
            if(onlyCompressOverBean != null && onlyCompressOverBean.isSucceed()){
                File videoFile = new File(onlyCompressOverBean.getVideoPath());
                if(videoFile.exists()){
                    promise.resolve(videoFile.toURI().toString());
                }else{
                    promise.reject("fail","onSaveVideoFailed");
                }
                Log.d("onSaveVideoSuccess",String.valueOf(videoFile.length()));
            }else{
                Log.d("onSaveVideoFailed","fail");
                promise.reject("fail","onSaveVideoFailed");
            }
        }
        @Override
        public void run() {
            handleVideo(mPromise);
        }
    }

    /**
     * Only entries in the "prepareDownload" state qualify, and the order checked is the map's
     * iteration order, not the order of the requests.
     */
    @ReactMethod
    void getNextDownloadVideo(Promise promise) {
        Log.d("getNextDownloadVideo","");
        Set<String> keys = mTaskQueue.keySet();
        for (String id:keys) {
            // Resolves with the first queued key, or rejects with "1003" when none is queued.
            TaskEntity entity = mTaskQueue.get(id);
            if(entity != null && "prepareDownload".equals(entity.getState())){
                promise.resolve(id);
                return;
            }
        }
        promise.reject("1003","no next download video");
    }

    /**
     * Called from the download callbacks after an entry has been removed, and starts at most one
     * new download.
     */
    private void downloadNextDownloadVideo(){
        Log.d("downloadNextVideo","mTaskQueue size " + mTaskQueue.size());
        Set<String> keys = mTaskQueue.keySet();
        for (String id:keys) {
            TaskEntity entity = mTaskQueue.get(id);
            // Queued entries keep "prepareDownload", so the first of them in iteration order is
            // picked; the empty title reaches the start notification as-is.
            if(entity != null && !"downloading".equals(entity.getState())){
                Log.d("downloadNextVideo","start downloadNextVideo " + id);
                downloadAction(entity.getFileName(),"",entity.getFileUri(),null);
                break;
            }
        }

    }

    /**
     * Resolves "success" whether or not the name was queued or running.
     */
    @ReactMethod
    void cancelDownloadVideo(String fileName,String title,Promise promise) {
        removeDownloadTask(fileName);
        stopDownloadTask(fileName);
        promise.resolve("success");
    }

    /**
     * Removes the saved state, the queue entry and the downloaded folder for each name, and
     * resolves "success" even when deletion throws.
     */
    @ReactMethod
    void delDownloadVideos(ReadableArray fileList,Promise promise) {

        // With no Activity there is no files directory to resolve paths against, so nothing is
        // deleted.
        if(this.getCurrentActivity() == null){
            promise.resolve("success");
            return;
        }

        List<Object> list = fileList.toArrayList();
        for (Object obj:list) {
            removeDownloadState(obj.toString());
            String downloadTask = getDownloadTask(obj.toString());
            if(downloadTask!=null){
                removeDownloadTask(obj.toString());
                stopDownloadTask(obj.toString());
                // Only replaces the log timer used by FFmpeg jobs; the M3U8 task was already
                // handled by stopDownloadTask.
                cancelPrintLog();
            }

            File tempFile =new File(getDownloadDir(obj.toString()));

            try {

                // Deletes the folder's direct children, then the folder itself; any exception is
                // swallowed, so the loop goes on to the next name.
                if(tempFile.exists()){
                    File [] downloadFiles = tempFile.listFiles();
                    for (File dfile: downloadFiles
                         ) {
                        dfile.delete();
                    }
                    tempFile.delete();
                }

            }catch (Exception e){

            }

        }

        promise.resolve("success");
    }

    /**
     * Stops the M3U8 task only if it is running fileName's download; a queued fileName leaves the
     * running task alone, and a task that is not running is kept.
     */
    private void stopDownloadTask(String fileName){
        if(mM3U8DownloadTask !=null && mM3U8DownloadTask.isRunning() && fileName.equals(mM3U8DownloadTask.getTaskName())){
            mM3U8DownloadTask.stop();
            mM3U8DownloadTask = null;
        }
        Log.d("VideoHandleProvider","remove futureTask " + fileName);
    }

    /**
     * Resolves with {"action":"downloading"} when this request starts now, or
     * {"action":"prepareDownload"} when it is queued behind another; with no Activity it resolves
     * an empty map.
     */
    @ReactMethod
    void download(String fileName,String title,String url,Promise promise) {

        Map<String, Object> resultMap = new HashMap<>();
        if(this.getCurrentActivity() == null) {
            promise.resolve(Arguments.makeNativeMap(resultMap));
            return;
        }
        // With no task object yet, any leftover queue entries are dropped, so this request becomes
        // the first and starts.
        if(mM3U8DownloadTask == null){
            mTaskQueue.clear();
        }

        // A finished or stopped task is released, so the queue state alone decides whether this
        // request waits.
        if(mM3U8DownloadTask !=null && !mM3U8DownloadTask.isRunning()){
            mM3U8DownloadTask.stop();
            mM3U8DownloadTask = null;
        }

        // addDownloadTask returns true only when the queue was empty, which makes this request the
        // active one.
        if(!addDownloadTask(fileName,url)){
            Log.d("VideoHandleProvider","prepareDownload");
            resultMap.put("action","prepareDownload");
            promise.resolve(Arguments.makeNativeMap(resultMap));
            return;
        }else{

            resultMap.put("action","downloading");
        }


        Log.d("VideoHandleProvider","start download " + fileName);
        promise.resolve(Arguments.makeNativeMap(resultMap));
        downloadVideoByManager(fileName,title,url);

    }


    /**
     * Starts the given download unless one is running; the promise is optional, and null skips
     * resolving it.
     */
    private void downloadAction(String fileName,String title,String url,Promise promise){
        if(this.getCurrentActivity() == null)
            return;
        Map<String, Object> resultMap = new HashMap<>();

        if(mM3U8DownloadTask == null){
            mTaskQueue.clear();
        }

        // Returning here leaves the entry queued until a later callback calls
        // downloadNextDownloadVideo again.
        if(mM3U8DownloadTask !=null && mM3U8DownloadTask.isRunning()){
            return;
        }

        if(mM3U8DownloadTask != null){
            mM3U8DownloadTask.stop();
        }

        resultMap.put("action","downloading");
        Log.d("VideoHandleProvider","start download");
        if(promise != null){
            promise.resolve(Arguments.makeNativeMap(resultMap));
        }
        downloadVideoByManager(fileName,title,url);
    }


    private File getFFmpegLogFile(File filePath){
        return new File(filePath,"ffmpeg_download.log");
    }

    /**
     * Posts with notification id 1 each time, so a new message replaces the previous one instead
     * of stacking.
     */
    private void  showNotification(String title,String message){
        if(this.getCurrentActivity() == null)
            return;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this.getCurrentActivity())
                .setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(this.getReactApplicationContext().getResources(),
                        R.mipmap.ic_launcher)).setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentText(message);

        ((NotificationManager)this.getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(1,notification.build());
    }

    /**
     * Opens the FFmpeg log once and polls it from the shared timer, starting after 1 ms and
     * repeating every 5 ms, one line per tick.
     */
    private void printLog(File filePath){

        final BufferedReader stream = getLogInputStream(filePath);
        mLogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    readLog(stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        },1,5);
    }

    /**
     * Adds each Content-Length header found in the FFmpeg log to the size of one queued entry and
     * reports the running total to JavaScript.
     */
    private void parseLineLogToAction(String line){
        if(TextUtils.isEmpty(line))
            return;
        int keyIndex = line.indexOf("header='Content-Length:");
        if(keyIndex != -1){
            // The key text "header='Content-Length:" is 23 characters, and the last character of
            // the line is dropped, so "...header='Content-Length:6248232'" yields "6248232".
            String fileSizeStr = line.substring(keyIndex + 23,line.length()-1);
//            header='Content-Length:6248232
            if(!mTaskQueue.isEmpty()){
                Object [] keys = mTaskQueue.keySet().toArray();
                TaskEntity entity = mTaskQueue.get(keys[0].toString());
                long fileSize = 0;
                try{
                    // An unparsable size leaves fileSize at 0, so the stored size is
                    // unchanged, but an event is still sent.
                    fileSize = Long.parseLong(fileSizeStr.trim());
                }catch (Exception e){

                }
                // Sizes accumulate because one download fetches many segments, each with its own
                // header; the entry used is the first key in iteration order.
                entity.setFileSize(entity.getFileSize() + fileSize);
                mTaskQueue.put(keys[0].toString(),entity);
                sendRNMessageNotification("DownloadState","downing",keys[0].toString(),String.valueOf(entity.getFileSize()));
            }

        }
    }

    private void cancelPrintLog() {
        mLogTimer.cancel();
        mLogTimer = new Timer();
    }

    /**
     * Reads at most one line per call; a null line at end of file is skipped by
     * parseLineLogToAction and logged as an empty string.
     */
    private void readLog(BufferedReader stream) throws IOException {
        if(stream == null)
            return;
        String line = stream.readLine();
        parseLineLogToAction(line);
        Log.d("VideoHandleProvider",line == null?"":line);
    }

    /**
     * Returns null when the log file cannot be opened, and readLog then does nothing on each tick.
     */
    private BufferedReader getLogInputStream(File filePath){
        try {
            FileInputStream fileInputStream = new FileInputStream(getFFmpegLogFile(filePath));
            return new BufferedReader(new InputStreamReader(fileInputStream));
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Creates the log file if needed and empties it before FFmpeg logging is pointed at it, so
     * polling reads only this run's output.
     */
    private void initFFmpegConfig(File filePath){

        File logFile = getFFmpegLogFile(filePath);
        try{
            if(!logFile.exists()){
                logFile.createNewFile();
            }
            // A non-appending stream truncates the file to zero length.
            OutputStream stream =new FileOutputStream(logFile);
            stream.write("".getBytes());
            stream.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        FFmpegBridge.initJXFFmpeg(true,logFile.getAbsolutePath());

    }

    /**
     * Needs a current Activity; the callers here check for one before building paths.
     */
    private File getDownloadRootDir(){
        return this.getCurrentActivity().getFilesDir();
    }

    /**
     * Each download gets its own folder named after the file name, and the state checks look for
     * local.m3u8 inside it.
     */
    private String getDownloadDir(String fileName){
        return String.format("%s/%s",getDownloadRootDir(),fileName);
    }

    /**
     * Replaces mM3U8DownloadTask with a new task named after fileName; stopDownloadTask compares
     * that name to decide whether to stop it.
     */
    private void downloadVideoByManager(String fileName,String title,String url){

        String downloadDir = getDownloadDir(fileName);

        showNotification("下载通知",String.format("开始下载%s",title));

        mM3U8DownloadTask = new M3U8DownloadTask(fileName);
        mM3U8DownloadTask.setSaveFilePath(downloadDir);
        mM3U8DownloadTask.download(url, new OnDownloadListener(){
            @Override
            public void onDownloading(long itemFileSize, int totalTs, int curTs) {
                // For example curTs 3 of totalTs 8 gives 37.5, formatted as "38", and the event
                // carries "38%"; values above 100 are clamped.
                float percent = (float)curTs/(float)totalTs * 100;
                percent = percent > 100? 100:percent;
                String per =String.format("%.0f",percent);
                // Throttles events to keep bridge traffic down; updates within 1500 ms of the last
                // event are only logged.
                if(System.currentTimeMillis() - preUpdateDownloadTime > 1500){
                    sendRNMessageNotification("DownloadState","downing",fileName,per + "%");
                    preUpdateDownloadTime = System.currentTimeMillis();
                }

                Log.e("M3U8DownloadTask", "下载中....."
                        + "itemFileSize=" + String.format("%d totalTs:%d curTs:%d", itemFileSize,totalTs,curTs));
            }
            @Override
            public void onSuccess() {
                Log.e("M3U8DownloadTask", "下载成功");
                // The entry is removed before downloadNextDownloadVideo runs, so this finished
                // name is not picked again.
                removeDownloadTask(fileName);
                sendRNMessageNotification("DownloadState","complate",fileName,"0%");
                setDownloadState(fileName,"complate");
                showNotification("下载通知",String.format("下载完成%s",title));
                if(mM3U8DownloadTask !=null)
                    mM3U8DownloadTask.stop();
                downloadNextDownloadVideo();
            }
            @Override
            public void onProgress(long itemFileSize) {
                Log.e("M3U8DownloadTask", "下载 " + itemFileSize);
            }
            @Override
            public void onStart() {
                Log.e("M3U8DownloadTask", "开始下载了");
            }
            @Override
            public void onError(Throwable errorMsg) {

                // The "fail" state is stored, and the event reports "0%" in its fileSize field.
                setDownloadState(fileName, "fail");
                sendRNMessageNotification("DownloadState","fail",fileName,"0%");
                if (mM3U8DownloadTask != null)
                    mM3U8DownloadTask.stop();
                // Taken out of the queue as on success, and the next queued download starts.
                removeDownloadTask(fileName);
                downloadNextDownloadVideo();
            }
        });

    }

    /**
     * Transcodes the URL with FFmpeg into "<filesDir>/<fileName>.mp4" on the single worker thread
     * while the log timer parses progress from the FFmpeg log.
     */
    private void downloadVideo(String fileName,String title,String url){
        final File filePath = this.getCurrentActivity().getFilesDir();
        final String cmd = String.format(
                "ffmpeg -y -threads 16 -i %s -c:v libx264  -x264opts bitrate=1000:vbv-maxrate=2000  -crf 28 " +
                "-preset:v ultrafast -c:a libfdk_aac  -vbr 4   -r 20 %s/%s.mp4",url,filePath.getAbsolutePath(),fileName);

        Log.d("VideoHandleProvider",cmd);
        initFFmpegConfig(filePath);
        showNotification("下载通知",String.format("开始下载%s",title));
        // The future is stored under fileName so onCatalystInstanceDestroy can cancel it; each
        // finished path removes it again.
        Future future = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {

                    printLog(filePath);

                    // An exit code of 0 counts as success; a nonzero code skips both branches and
                    // leaves the queue entry and log timer in place.
                    boolean success = FFmpegBridge.jxFFmpegCMDRun(cmd) == 0;
                    if(success){
                        removeDownloadTask(fileName);
                        sendRNMessageNotification("DownloadState","complate",fileName,"0%");
                        setDownloadState(fileName,"complate");
                        mFutureMap.remove(fileName);
                        cancelPrintLog();
                        showNotification("下载通知",String.format("下载完成%s",title));
                        return;
                    }
                }catch (Exception e){
                    setDownloadState(fileName,"fail");
                    mFutureMap.remove(fileName);
                    e.printStackTrace();
                    cancelPrintLog();
                }
            }
        });
        mFutureMap.put(fileName,future);
    }

    /**
     * Synchronized so two concurrent requests cannot both find the queue empty and both start; it
     * returns whether this entry became the active download.
     */
    private synchronized  boolean addDownloadTask(String fileName,String uri){

        boolean hasTask = mTaskQueue.isEmpty();
        TaskEntity entity = new TaskEntity(fileName,hasTask?"downloading":"prepareDownload",uri);
        mTaskQueue.put(fileName,entity);
        return hasTask;
    }

    private String getDownloadTask(String fileName){

        if(mTaskQueue.containsKey(fileName)){
            return fileName;
        }else{
            return null;
        }
    }

    private void removeDownloadTask(String fileName){
        mTaskQueue.remove(fileName);
    }

    /**
     * commit writes synchronously, so a query right after completion sees the new state.
     */
    private void setDownloadState(String fileName,String state) {

        if(this.getCurrentActivity() == null)
            return;
        SharedPreferences preferences = this.getCurrentActivity().getSharedPreferences(DOWNLOAD_STATE, Context.MODE_PRIVATE);
        preferences.edit().putString(fileName,state).commit();
    }

    private void removeDownloadState(String fileName){
        if(this.getCurrentActivity() == null)
            return;
        SharedPreferences preferences = this.getCurrentActivity().getSharedPreferences(DOWNLOAD_STATE, Context.MODE_PRIVATE);
        preferences.edit().remove(fileName).commit();
    }

    /**
     * The fourth argument is sent under the "fileSize" key and carries either a percentage such as
     * "38%" or a byte total as text.
     */
    private void sendRNMessageNotification(String messageName,String action,String fileName,String percent){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("action",action);
        writableMap.putString("fileName",fileName);
        writableMap.putString("fileSize",percent);
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(messageName, writableMap);
    }

    /**
     * Resolves a map from each requested name to its state from getDownloadState, or an empty map
     * with no Activity.
     */
    @ReactMethod
    void getDownloadVideosState(ReadableArray fileList,Promise promise) {

        Map<String, Object> resultMap = new HashMap<>();
        if(this.getCurrentActivity() == null) {
            promise.resolve(Arguments.makeNativeMap(resultMap));
            return;
        }
        List<Object> list = fileList.toArrayList();
        for (Object obj:list) {
            String state = getDownloadState(obj.toString());
            resultMap.put(obj.toString(),state);
        }
       promise.resolve(Arguments.makeNativeMap(resultMap));
    }

    /**
     * Returns every saved state; with no Activity an empty map, so lookups fall through to "none".
     */
    private Map<String,?> getLocalDownloadStateMap(){
        if(this.getCurrentActivity() == null)
        return new HashMap<String,Object>();

        SharedPreferences preferences = this.getCurrentActivity().getSharedPreferences(DOWNLOAD_STATE, Context.MODE_PRIVATE);
        return preferences.getAll();
    }

    /**
     * Checks in order: a queue entry gives "downloading" whether waiting or active, then a saved
     * state counts only when the folder's local.m3u8 exists, otherwise "none".
     */
    private String getDownloadState(String fileName){

        Map<String,?> map = getLocalDownloadStateMap();
        String task = getDownloadTask(fileName);
        if(task != null){
            return "downloading";
        }

        String localFileName = String.format("%s/local.m3u8",getDownloadDir(fileName));

        File downloadFile = new File(localFileName);
        // For example a saved "fail" with local.m3u8 present returns "fail", while a saved
        // "complate" whose folder was deleted returns "none".
        if("complate".equals(map.get(fileName)) && downloadFile.exists()){
            return "complate";
        }

        if(map.containsKey(fileName) && downloadFile.exists()){
            return map.get(fileName).toString();
        }else{
            return "none";
        }

    }

    @ReactMethod
    void getDownloadVideo(String fileName,Promise promise) {

        if(this.getCurrentActivity() == null) {
            promise.reject("1001","CurrentActivity is null");
            return;
        }

        String filePath = String.format("%s/local.m3u8",getDownloadDir(fileName));
        String state = getDownloadState(fileName);
        File file =new File(filePath);
        if(file.exists() && "complate".equals(state)){
            promise.resolve(String.format("file://%s",filePath));
            return;
        }
        promise.reject("1001","file not exists");
    }

    /**
     * Builds the compression settings, works out the output scale from the source's metadata, then
     * compresses on a new thread, which settles the promise.
     */
    @ReactMethod
    public void compress(String url, Promise promise){
        Activity activity = this.getCurrentActivity();
        if(activity == null) {
            promise.reject("1001","CurrentActivity is null");
            return;
        }
        // Frame rate 20, scale 1.0 and a thumbnail capture time of 1 are passed straight to the
        // library's builder.
        LocalMediaConfig config = new LocalMediaConfig.Buidler()
                .setVideoPath(url)
                .captureThumbnailsTime(1)
                .doH264Compress(new CRFVBRMode(2000,1000))
                .setFramerate(20)
                .setScale(1.0f)
                .build();
        // The library writes its output under this cache path, which must end with a separator
        // because the path is built by concatenation.
        JianXiCamera.setVideoCachePath(activity.getCacheDir().getAbsolutePath() + "/");
        String swhString = initScaleWHString(url);
        // A plain Thread, not the single-thread executor, so compression does not wait behind
        // FFmpeg jobs.
        new Thread(new VideoHandler(swhString,config,promise)).start();
    }

    /**
     * Returns a "WxH" target that caps the width at 960 and keeps the aspect ratio with an even
     * height, or an empty string when no scaling applies.
     */
    private String initScaleWHString(String url){
        if(url.  startsWith("file://")){
           url = url.substring(7);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(url);
        String rotationDegrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            retriever.release();
        }catch (IOException e){
            e.printStackTrace();
        }

        int videoWidth = Integer.valueOf(width);
        int videoHeight = Integer.valueOf(height);

        int maxWidth = 960;

        // Sources 960 pixels wide or narrower keep their size, and the empty string reaches
        // getScaleWH unchanged.
        if(videoWidth <= maxWidth){
            return "";
        }

        int scaleWidth = maxWidth;
        // For example 1280x722 gives 0.75 and 541.5, truncated to 541 and raised to 542, so
        // "960x542" results.
        float proportion = (float)maxWidth/(float)videoWidth;

        int scaleHeight = (int) (videoHeight * proportion);

        //请用偶数分辨率
        if (scaleHeight % 2 != 0)
        {
            scaleHeight += 1;
        }

        // Rotated sources swap the pair, so 1920x1080 at 90 degrees gives "540x960"; any rotation
        // value not listed gives an empty string.
        if(rotationDegrees.equals("90") || rotationDegrees.equals("270")){
            return String.format("%dx%d",scaleHeight, maxWidth);
        }else if(rotationDegrees.equals("0") || rotationDegrees.equals("180") || rotationDegrees.equals("360")){
            return String.format("%dx%d",scaleWidth, scaleHeight);
        }

        return "";

    }

    /**
     * Subclass that lets compress supply the scale string, overriding the library's own getScaleWH
     * result.
     */
    private class InnerLocalMediaCompress extends LocalMediaCompress{

        private String mScaleWH = "";

        public InnerLocalMediaCompress(LocalMediaConfig config) {
            super(config);
        }
        @Override
        public String getScaleWH() {
            return mScaleWH;
        }

        public void setScaleWH(String scale){
            this.mScaleWH = scale;
        }
    }

    /**
     * JavaScript reaches this module under this name through NativeModules.
     */
    @Override
    public String getName() {
        return "VideoHandleProvider";
    }
}
