/*
 * Appends text records to files in one points folder under external storage, and reads or packages
 * some of them. Each record kind has its own File, FileWriter and BufferedWriter triple: raw
 * points, route lines, step records and log lines live in static fields shared by every caller,
 * while restore lines and adjust points belong to each instance. An append method opens its writer
 * lazily in append mode, writes and flushes, and the matching close method nulls the writers so
 * the next append reopens the file. Restore file names come from preferences through PrefsHelper,
 * and buildUploadZipPath merges the steps file into a per-user file before zipping it.
 */
package com.welbevo.smart.utils;

import android.content.Context;

import com.welbevo.smart.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class PointsFileManager {
    private static final int BUFFER_SIZE = 1024;
    /**
     * Evaluated at class load from the external storage root; the static block below creates the
     * folder once per process.
     */
    public static final String POINTS_DIR = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart" + "/Points";
    private static File rawPointsFile = null;
    private static FileWriter rawPointsFileWriter = null;
    private static BufferedWriter rawPointsWriter = null;

    private FileWriter restoreFileWriter = null;
    private BufferedWriter restoreWriter = null;
    private File restoreFile = null;

    private static File routeFile = null;
    private static FileWriter routeFileWriter = null;
    private static BufferedWriter routeWriter = null;

    private static File stepsFile = null;
    private static FileWriter stepsFileWriter = null;
    private static BufferedWriter stepsWriter = null;

    private static File logFile = null;
    private static FileWriter logFileWriter = null;
    private static BufferedWriter logWriter = null;
    /**
     * Name of the log file under POINTS_DIR; logFile is rebuilt from it after closeLogWriter.
     */
    private static String logFileName = "r.txt";


    private File adjustPointsFile = null;
    private FileWriter adjustFileWriter = null;
    private BufferedWriter adjustWriter = null;
    /**
     * Cached restore file name, filled from preferences on demand and replaced by
     * appendRestoreLineToFile, clearRestoreFile and isRestoreOutdatedWithRatio.
     */
    private String restoreFileName = null;

    private Context context;
    static {
        // Runs once when the class loads, so the folder exists before any writer opens a file in
        // it; a failed mkdirs is ignored, and later opens then fail and are printed.
        File poisitionFileDir = new File(POINTS_DIR);
        if (!poisitionFileDir.exists()) {
            poisitionFileDir.mkdirs();
        }
    }

    public PointsFileManager(Context context) {
        this.context = context;
    }
    /**追加写入恢复状态********begin*/
    //写入恢复状态
    public void appendRestoreLine(String restoreString) {
        // Preferences are read only while no name is cached, so a name stays in use until another
        // method replaces it.
        if(null == restoreFileName || "".equals(restoreFileName)) {
            restoreFileName = (String) PrefsHelper.getValue(context, "route_service_data", "restore_file", "");
        }
        // With no name in preferences either, the line is dropped silently.
        if(null == restoreFileName || "".equals(restoreFileName)) {
            return;
        }
        // restoreFile follows the cached name; a new name closes the writer of the old file first.
        if(null == restoreFile || !restoreFile.equals(new File(POINTS_DIR, restoreFileName))) {
            closeRestoreWriter();
            restoreFile = new File(POINTS_DIR, restoreFileName);
        }
        try {
            if (restoreFileWriter == null) {
                restoreFileWriter = new FileWriter(restoreFile, true);
            }
            if (restoreWriter == null) {
                restoreWriter = new BufferedWriter(restoreFileWriter);
            }
            restoreWriter.write(restoreString);
            restoreWriter.newLine();
            // Flushing after every line keeps the file complete on disk even if the writer is
            // never closed.
            restoreWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given name stays cached after this call, so later appendRestoreLine calls keep writing
     * to it.
     */
    public void appendRestoreLineToFile(String restoreString, String restoreFileName){
        this.restoreFileName = restoreFileName;
        appendRestoreLine(restoreString);
    }

    /**
     * Always re-reads the name from prefs, replacing any name set by appendRestoreLineToFile. It
     * closes the open writer and deletes the file.
     */
    public void clearRestoreFile(){
        restoreFileName = (String) PrefsHelper.getValue(context, "route_service_data", "restore_file", "");
        if(null == restoreFileName || "".equals(restoreFileName)) return;
        File restoreFile = new File(POINTS_DIR, restoreFileName);
        closeRestoreWriter();
        restoreFile.delete();
    }

    /**
     * Deletes a file in POINTS_DIR by name; writers still open on that file are not closed here.
     */
    public void deleteFileByName(String fileName){
        if(CommonUtils.isBlank(fileName)) return;
        File file = new File(POINTS_DIR, fileName);
        file.delete();
    }

    public boolean isRestoreOutdated(File file) {
        return isRestoreOutdatedWithRatio(file, 1.5f, "restore_file");
    }


    /**
     * Reads the restore file name under nextCountKey and caches it, which also redirects later
     * restore appends. Returns true when no name is stored or when file is at least ratio times
     * the restore file's length, and false when file is null or shorter. With ratio 1.5 and a
     * 1000-byte restore file the threshold is 1500, so a 1400-byte file gives false and a
     * 1500-byte file gives true. A missing restore file has length 0, so any non-null file gives
     * true.
     */
    public boolean isRestoreOutdatedWithRatio(File file, float ratio, String nextCountKey) {
        restoreFileName = (String) PrefsHelper.getValue(context, "route_service_data",
                nextCountKey, "");
        if(null == restoreFileName || "".equals(restoreFileName)) {
            return true;
        }
        File restoreFileInfo = new File(POINTS_DIR, restoreFileName);
        float fileLength = restoreFileInfo.length();
        if(null == file || fileLength*ratio>file.length()) {
            return false;
        }
        return true;
    }

    /**
     * Closes the FileWriter before its BufferedWriter; each append has already flushed, so the
     * buffer is empty. Both references are nulled even if a close throws, so the next append opens
     * a fresh writer.
     */
    public void closeRestoreWriter() {
        try {
            if (restoreFileWriter != null) {
                restoreFileWriter.close();
            }
            if (restoreWriter != null) {
                restoreWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        restoreFileWriter = null;
        restoreWriter = null;
    }
    /**追加写入恢复状态********end*/

    /**追加写入校正点********begin*/
    public void appendAdjustPoint(String point) {
        if (adjustPointsFile == null) {
            adjustPointsFile = new File(POINTS_DIR, "friend_adjust_points.txt");
        }
        try {
            if (adjustFileWriter == null) {
                // Opening with append true keeps lines from earlier runs instead of truncating the
                // file.
                adjustFileWriter = new FileWriter(adjustPointsFile, true);
            }
            if (adjustWriter == null) {
                adjustWriter = new BufferedWriter(adjustFileWriter);
            }
            adjustWriter.write(point);
            adjustWriter.newLine();
            adjustWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleteAdjustFile() {
        if (adjustPointsFile == null) {
            adjustPointsFile = new File(POINTS_DIR, "friend_adjust_points.txt");
        }
        if(null != adjustPointsFile) {
            // The open writer is closed first, so the next append makes a new file.
            closeAdjustWriter();
            adjustPointsFile.delete();
        }
    }

    public void closeAdjustWriter() {
        try {
            if (adjustFileWriter != null) {
                adjustFileWriter.close();
            }
            if (adjustWriter != null) {
                adjustWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        adjustFileWriter = null;
        adjustWriter = null;
    }
    /**追加写入校正点********end*/

    /**追加写入用户点********begin*/
    public static void appendRawPoint(String point) {
        // closeRawPointsWriter keeps rawPointsFile, which only ever names my_raw_points.txt.
        if (rawPointsFile == null) {
            rawPointsFile = new File(POINTS_DIR, "my_raw_points.txt");
        }
        try {
            if (rawPointsFileWriter == null) {
                rawPointsFileWriter = new FileWriter(rawPointsFile, true);
            }
            if (rawPointsWriter == null) {
                rawPointsWriter = new BufferedWriter(rawPointsFileWriter);
            }
            rawPointsWriter.write(point);
            rawPointsWriter.newLine();
            rawPointsWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**追加写入用户点********end*/

    /**追加写入手机点********begin*/
    public static void appendRouteLine(String point, String routeFileName) {
        // routeFileName is used only while routeFile is null: once set, later calls keep writing
        // to the first file whatever name they pass, until closeRouteWriter clears routeFile.
        if (routeFile == null) {
            routeFile = new File(POINTS_DIR, routeFileName);
        }
        try {
            if (routeFileWriter == null) {
                routeFileWriter = new FileWriter(routeFile, true);
            }
            if (routeWriter == null) {
                routeWriter = new BufferedWriter(routeFileWriter);
            }
            routeWriter.write(point);
            routeWriter.newLine();
            routeWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**追加写入手机点********end*/

    /**追加写入步数********begin*/
    public static void appendStepRecord(String stepString) {
        // Steps form one line with no line breaks: the "start" marker writes "stepFrequency=" and
        // every other string is followed by ";". After start, "a:30" and "b:45" the file holds
        // "stepFrequency=a:30;b:45;", the form readStepCount parses. A null stepString throws
        // inside the try and is printed.
        if (stepsFile == null) {
            stepsFile = new File(POINTS_DIR, STEPS_FILE_NAME);
        }
        try {
            if (stepsFileWriter == null) {
                stepsFileWriter = new FileWriter(stepsFile, true);
            }
            if (stepsWriter == null) {
                stepsWriter = new BufferedWriter(stepsFileWriter);
            }
            if(stepString.equals("start")) {
                stepsWriter.write("stepFrequency"+EQUALS_SEPARATOR);
            }else{
                stepsWriter.write(stepString);
                stepsWriter.write(ITEM_SEPARATOR);
            }
            stepsWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**追加写入步数********end*/
    public static final String STEPS_FILE_NAME = "steps.txt";
    /**
     * Shared by appendStepRecord and readStepCount; changing either stops existing files from
     * parsing.
     */
    public static final String ITEM_SEPARATOR = ";";
    public static final String EQUALS_SEPARATOR = "=";

    /**
     * True only when the raw points file exists and a user id is present.
     */
    public static boolean hasRawPoints(){
        File filePy = new File(POINTS_DIR, "my_raw_points.txt");
        return filePy.exists() && CommonUtils.isNotBlank(App.getUserIdString());
    }

    /**
     * 读取步数记录文件，返回步数数组。
     * @return 返回步数。
     */
    public static int[] readStepCount() {
        // Parses the first line starting with stepFrequency: the prefix and "=" are cut off, the
        // rest is split on ";", and each item that splits on ":" into exactly two parts adds its
        // second part as an integer. "stepFrequency=a:30;b:45;" gives 75. A missing file gives
        // {0,0}; a non-numeric count stops parsing and the sum so far is returned. Both array
        // entries always hold the same total.
        BufferedReader br = null;
        int totalCount = 0;
        try {
            File stepFile = new File(POINTS_DIR, STEPS_FILE_NAME);
            if (!stepFile.exists()) {
                return new int[]{0,0};
            }
            br = new BufferedReader(new FileReader(stepFile));
            String line;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("stepFrequency")) {
                    String[] sf = line.substring("stepFrequency".length()
                            + EQUALS_SEPARATOR.length()).split(ITEM_SEPARATOR);
                    for(String s:sf) {
                        String[] ss = s.split(":");
                        if(ss.length == 2) {
                            totalCount += Integer.valueOf(ss[1]).intValue();
                        }
                    }
                    // 只读取第一条步数记录
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (Exception e) {}
        }
        return new int[]{totalCount,totalCount};
    }

    public static void closeRawPointsWriter() {
        try {
            if (rawPointsFileWriter != null) {
                rawPointsFileWriter.close();
            }
            if (rawPointsWriter != null) {
                rawPointsWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        rawPointsFileWriter = null;
        rawPointsWriter = null;
    }

    /**
     * Unlike closeRawPointsWriter and closeStepsWriter, this also clears routeFile, so the next
     * appendRouteLine opens the file named in that call.
     */
    public static void closeRouteWriter() {
        try {
            if (routeFileWriter != null) {
                routeFileWriter.close();
            }
            if (routeWriter != null) {
                routeWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        routeFile = null;
        routeFileWriter = null;
        routeWriter = null;
    }

    public static void closeStepsWriter() {
        try {
            if (stepsFileWriter != null) {
                stepsFileWriter.close();
            }
            if (stepsWriter != null) {
                stepsWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stepsFileWriter = null;
        stepsWriter = null;
    }

    /**
     * 写入log日志******begin*
     */
    public static void appendLogLine(String logString) {
        if (logFile == null) {
            logFile = new File(POINTS_DIR, logFileName);
        }
        try {
            if (logFileWriter == null) {
                logFileWriter = new FileWriter(logFile, true);
            }
            if (logWriter == null) {
                logWriter = new BufferedWriter(logFileWriter);
            }
            logWriter.write(logString);
            logWriter.newLine();
            logWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeLogWriter() {
        try {
            if (logFileWriter != null) {
                logFileWriter.close();
            }
            if (logWriter != null) {
                logWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        logFile = null;
        logFileWriter = null;
        logWriter = null;
    }
    /**写入log日志******end**/

    /**
     * 将步数文件追加到以用户和结束时间命名的文件中，并压缩成上传用的zip包，返回zip路径
     */
    public static String buildUploadZipPath(String endTime){
        // endTime must match yyyy-MM-dd HH:mm:ss. With user id U and stamp S in yyyyMMddHHmmss
        // form, the zip is POINTS_DIR/U-S-0-U.zip and the text file is POINTS_DIR/U-S.txt.
        Date date = DateTimeUtils.parseDate(endTime,"yyyy-MM-dd HH:mm:ss");
        String zipFileName = App.getUserIdString() + "-" + DateTimeUtils.formatDate(date, "yyyyMMddHHmmss") + "-0" + "-" + App.getUserIdString() + ".zip";
        String zipPath = POINTS_DIR + File.separator
                + zipFileName;
        String ourRawPointsFileName = App.getUserIdString()+"-"+ DateTimeUtils.formatDate(date, "yyyyMMddHHmmss") + ".txt";

        File stepFileTemp = new File(POINTS_DIR, STEPS_FILE_NAME);
        File stepRealName = new File(POINTS_DIR, ourRawPointsFileName);
        // A non-empty steps file is appended to the per-user text file and then deleted, so the
        // next start marker begins a new steps file.
        if (stepFileTemp.exists() && stepFileTemp.length() > 0) {
            PointsZipUtils.appendFileContent(stepFileTemp,stepRealName);
            stepFileTemp.delete();
        }

        //防止对zip文件进行第二次压缩
        if (!new File(zipPath).exists()) {
            // When the zip already exists, steps merged just now reach only the text file, not the
            // zip.
            PointsZipUtils.zipFile(
                    POINTS_DIR + File.separator + ourRawPointsFileName,
                    zipPath);
        }
        return zipPath;
    }
}
