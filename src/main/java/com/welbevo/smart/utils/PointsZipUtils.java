/*
 * Packs a point file, with the step data appended, into a zip archive, and offers helpers to list,
 * open and extract zip archives. packagePoints builds both file names from the user id and the
 * start time. It appends steps.txt to the point file through appendFileContent and deletes
 * steps.txt. It then calls zipFile, which walks files and folders through addToZip. unzipStream
 * and unzipFile pass each entry path through resolveEntry before writing it. Most methods build
 * the Points folder path from FileStorage's external path; deleteStepsFile uses
 * PointsFileManager.POINTS_DIR.
 */
package com.welbevo.smart.utils;

import com.welbevo.smart.App;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩相关工具类
 */
public final class PointsZipUtils {

    public static final String POINTS_TAG = "#points#";

    /**
     * Mutable holder for two ints, read and written through its public fields.
     */
    public static class IntPair {
        public int first;
        public int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }

    public static final String RUNNING_TYPE_KEY      = "MARK_RUNNING_TYPE";
    public static final String ACTION_TYPE_KEY       = "MARK_ACTION_TYPE";
    public static final String START_TIME_KEY        = "MARK_START_TIME";
    public static final String DURATION_KEY          = "MARK_DURATION";
    public static final String HD_ID_KEY             = "MARK_HD_ID";
    public static final String HD_PK_ID_KEY          = "MARK_HD_PK_ID";
    public static final String HD_SIGN_ID_KEY        = "MARK_HD_SIGN_ID";
    public static final String POINT_FILE_NAME_KEY   = "MARK_POINT_FILE_NAME";
    public static final String RUNNING_AR_TYPE_KEY   = "MARK_RUNNING_AR_TYPE";

    private PointsZipUtils(){}

    /**
     * Reads the archive in order and returns each entry name as a relative File, not resolved
     * against any folder. An archive with no entries gives an empty list.
     */
    public static List<File> listZipEntries(String zipFile_path, boolean includeDirs, boolean includeFiles) throws IOException {
        List<File> filesList = new ArrayList<File>();
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile_path));
        ZipEntry entry = null;
        String name = null;
        while ((entry = zin.getNextEntry()) != null) {
            name = entry.getName();
            if (entry.isDirectory()) {
                // Directory names end in a slash, so "a/b/" becomes File("a/b").
                name = name.substring(0, name.length() - 1);
                File fileDir = new File(name);
                if (includeDirs) filesList.add(fileDir);
            } else {
                File file = new File(name);
                if (includeFiles) filesList.add(file);
            }
        }
        zin.close();
        return filesList;
    }

    /**
     * Opens the archive for random access by entry name, so only that entry is read. The ZipFile
     * is not closed here, because closing it would also close the returned stream.
     */
    public static InputStream openZipEntry(String zipFile_path, String entryName) throws IOException {
        ZipFile zipFile = new ZipFile(zipFile_path);
        ZipEntry zipEntry = zipFile.getEntry(entryName);
        InputStream is = zipFile.getInputStream(zipEntry);
        return is;
    }

    /**
     * Extracts each entry of the stream under destDir and closes the given stream at the end
     * through the wrapping ZipInputStream.
     */
    public static void unzipStream(InputStream is, String destDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(is);
        ZipEntry entry = null;
        String name = null;
        while ((entry = zin.getNextEntry()) != null) {
            name = entry.getName();
            if (entry.isDirectory()) {
                name = name.substring(0, name.length() - 1);
                File fileDir = resolveEntry(destDir, name);
                fileDir.mkdirs();
            } else {
                // 目标是txt文件时直接写入该文件
                File file;
                // When destDir names a .txt file, every file entry is written to that one file.
                // Each write truncates it, so with several entries only the last one's data
                // remains.
                if (destDir.endsWith(".txt")) {
                    file = new File(destDir);
                } else {
                    file = resolveEntry(destDir, name);
                }
                // The archive need not hold an entry for the file's folder.
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileOutputStream fout = new FileOutputStream(file);
                int b;
                byte[] bs = new byte[1024];
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry.
                while ((b = zin.read(bs)) != -1) {
                    fout.write(bs, 0, b);
                    fout.flush();
                }
                fout.close();
            }
        }
        zin.close();
    }

    /**
     * Joins destDir and the name, then compares canonical paths, which resolve "..". With destDir
     * /data/out, the name "../x" gives /data/x, which neither equals /data/out nor starts with
     * /data/out/, so an IOException is thrown. The separator added to the prefix stops a sibling
     * such as /data/outside from passing.
     */
    private static File resolveEntry(String destDir, String name) throws IOException {
        File file = new File(destDir + File.separator + name);
        String base = new File(destDir + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = file.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return file;
    }

    public static void unzipFile(String srcFile, String destDir) throws IOException {
        unzipStream(new FileInputStream(srcFile), destDir);
    }

    /**
     * Returns false without creating an archive when the source is missing or is an empty regular
     * file; a folder passes even when it is empty. Entry names are relative to the source's
     * parent, so zipping /p/run.txt gives one entry, run.txt.
     */
    public static boolean zipFile(String srcFilePath, String destFilePath) {
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists() || (!srcFile.isDirectory() && srcFile.length() == 0)) {
            return false;
        }
        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destFilePath));
            addToZip(srcFile.getParent() + File.separator, srcFile.getName(), zos);
            zos.finish();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Recursively writes basePath plus srcFilePath, naming each entry by srcFilePath so that paths
     * stay relative to basePath. A missing path or a null stream adds nothing.
     */
    private static void addToZip(String basePath, String srcFilePath, ZipOutputStream zos) throws IOException {
        if (zos == null) {
            return;
        }
        File file = new File(basePath + srcFilePath);
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) { //可以判断如果不存在数据则不添加
            // 添加对应的文件Entry
            ZipEntry entry = new ZipEntry(srcFilePath);
            FileInputStream fis = new FileInputStream(file);
            zos.putNextEntry(entry);
            int len = 0;
            byte[] buffer = new byte[4096];
            while((len = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            fis.close();
            zos.closeEntry();
        } else if (file.isDirectory()) {
            // list returns null on an I/O error, and that folder is then skipped.
            String fileList[] = file.list();
            if (fileList == null) return;
            //如果是空目录
            if (fileList.length <= 0) {
                // An empty folder gets its own entry ending in a separator; otherwise it would
                // leave no trace in the archive.
                ZipEntry entry = new ZipEntry(srcFilePath + File.separator);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
            //如果是目录，递归添加
            for (int i = 0; i < fileList.length; i++) {
                addToZip(basePath, srcFilePath + File.separator + fileList[i], zos);
            }
        }
    }

    /**
     * Copies sourceFile line by line onto the end of targetFile, creating targetFile if it is
     * absent. Every line, the last included, ends with the platform line separator. Errors are
     * printed and swallowed, and each close is tried on its own, so a failure or an unopened
     * stream does not skip the other.
     */
    public static void appendFileContent(File sourceFile, File targetFile) {
        BufferedWriter bw = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(sourceFile));

            bw = new BufferedWriter(new FileWriter(targetFile, true));
            String line = "";
            while ((line = br.readLine()) != null) {
                bw.write(line);
                bw.newLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bw.close();
            } catch (Exception e) {
            }

            try {
                br.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes the raw points writer before deleting my_raw_points.txt, then closes the steps
     * writer; steps.txt itself is kept.
     */
    public static void deleteRawPointsFile() {
        PointsFileManager.closeRawPointsWriter();
        String pointsSavePath = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Points";
        File rawPointsFile = new File(pointsSavePath, "my_raw_points.txt");
        rawPointsFile.delete();
        PointsFileManager.closeStepsWriter();
    }

    public static void deleteStepsFile() {
        File stepsFile = new File(PointsFileManager.POINTS_DIR, "steps.txt");
        stepsFile.delete();
    }

    /**
     * Returns the Points-folder file named appendTag, a dash, then the start time reformatted from
     * yyyy-MM-dd HH:mm:ss to yyyyMMddHHmmss, with .txt added. If parsing or formatting throws, the
     * exception is printed and the pointsFIle passed in is returned unchanged.
     */
    public static File buildPointsFile(String appendTag, File pointsFIle, String startTime) {
        String pointsSavePath = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Points";

        try {
            String zipName = appendTag + "-" + DateTimeUtils.formatDate(
                    DateTimeUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss"), "yyyyMMddHHmmss") + ".txt";
            pointsFIle = new File(pointsSavePath, zipName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pointsFIle;
    }

    /**
     * Names the point file userId-stamp.txt and the archive userId-stamp-0-dvkType.zip, where
     * stamp is the start time as yyyyMMddHHmmss, so both share one stem. Unlike buildPointsFile,
     * it does not catch exceptions from parsing the start time.
     */
    public static String packagePoints(int dvkType, String startTime) {
        String pointsSavePath = FileStorage.getInstance().getExternalPath() + "/com.welbevo.smart/Points";
        String zipName = App.getUserIdString() + "-" + DateTimeUtils.formatDate(
                DateTimeUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss"), "yyyyMMddHHmmss") + "-0-" + dvkType + ".zip";

        String dividedPointsZipName = App.getUserIdString() + "-" + DateTimeUtils.formatDate(
                DateTimeUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss"), "yyyyMMddHHmmss") + ".txt";

        // 把步数文件的内容追加到点文件后再压缩
        File stepsFile = new File(pointsSavePath, "steps.txt");
        // Steps are appended only when steps.txt holds data. Deleting it afterwards keeps a second
        // call from appending the same steps twice.
        if (stepsFile.exists() && stepsFile.length() >0) {
            File dividedPointsZipFile = new File(pointsSavePath, dividedPointsZipName);
            appendFileContent(stepsFile, dividedPointsZipFile);
            stepsFile.delete();
        }

        // The archive holds one entry, named after the point .txt file.
        boolean bRet = PointsZipUtils.zipFile(
                pointsSavePath + File.separator + dividedPointsZipName,
                pointsSavePath + File.separator + zipName);

        // Returns null when zipFile rejects the point file because it is missing or empty, or
        // fails to write the archive.
        if (bRet) {
            return pointsSavePath + File.separator + zipName;
        }

        return null;
    }
}
