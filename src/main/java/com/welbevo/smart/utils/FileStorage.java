/*
 * Wraps java.io.File operations on the device's external storage behind one lazily created shared
 * instance. Several methods take a path relative to the external storage root and build the full
 * path by plain string concatenation. fileExistsAtPath, createFileIfAbsent, recreateFile and
 * collectSubdirectories instead take a full path as given. writeBytesToFile prepares the parent
 * folder, with a .nomedia marker, before writing, and readAllBytes drains and closes a stream such
 * as one from openInputStream. Caught exceptions are printed and mostly reported as false or null
 * rather than thrown.
 */
package com.welbevo.smart.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileStorage {
    private static FileStorage instance;

    public static FileStorage getInstance(){
        if(instance == null)
            instance = new FileStorage();
        return instance;
    }

    public String getExternalPath(){
        // Relative paths are appended to this root with no separator added, so they must start
        // with "/": "/a/b.txt" becomes root + "/a/b.txt".
        return Environment.getExternalStorageDirectory().getPath();
    }

    public boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean fileExistsInStorage(String filePath) {
        return new File(getExternalPath()+filePath).exists();
    }

    public boolean fileExistsAtPath(String filePath){
        return new File(filePath).exists();
    }

    /**
     * Returns true at once when the parent folder of root + filePath exists. Otherwise folders are
     * made only when isCreateNoMediaFile is true, and the result is whether an empty .nomedia file
     * could then be created in the new folder. With the flag false, or when mkdirs fails, nothing
     * is created and the result is false.
     */
    public boolean ensureParentDir(String filePath, boolean isCreateNoMediaFile) {
        File file = new File(getExternalPath()+filePath);
        File parentDir = file.getParentFile();
        if(parentDir.exists()) {
            return true;
        } else {
            try {
                if(isCreateNoMediaFile && parentDir.mkdirs())
                    return createFileIfAbsent(parentDir.getAbsolutePath() + "/.nomedia");
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns true only when this call created the file, so an existing file also gives false.
     */
    public boolean createFileIfAbsent(String filePath) {
        File file = new File(filePath);
        if(!file.exists()) {
            try {
                return file.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean ensureDirectory(String dirPath){
        File file = new File(getExternalPath()+dirPath);
        if (!file.exists())
            return file.mkdirs();
        else return true;
    }

    /**
     * Deletes any existing file and creates an empty one; the File is returned whether or not
     * creation succeeded.
     */
    public File recreateFile(String path) {
        File file = new File(path);
        if(file.exists())
            file.delete();
        try {
            file.createNewFile();
        }catch (Exception e){
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Deletes only the direct children; File.delete removes a subfolder only when it is empty, so
     * nested content stays. A missing path or a plain file is ignored.
     */
    public void clearDirectory(String dirPath){
        File file = new File(getExternalPath() + dirPath);
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            if(files == null || files.length == 0) return;
            for(File f: files){
                if(f.exists())
                    f.delete();
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be opened; the caller must close the
     * returned stream, as readAllBytes does.
     */
    public InputStream openInputStream(String path){
        File file = new File(getExternalPath()+path);
        if(!file.exists()) return null;
        try {
            return new FileInputStream(file);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The parent folder is prepared only when the file is missing. True means all bytes were
     * written and flushed; the stream is closed in finally whenever it was opened.
     */
    public boolean writeBytesToFile(String filePath, byte[] data) {
        File file = new File(getExternalPath()+filePath);

        FileOutputStream fos = null;
        try {
            if(!file.exists()) {
                if(ensureParentDir(filePath, true)) {
                    file.createNewFile();
                }
            }

            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();

            return true;
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(fos!=null)
                try {
                    fos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
        }
        return false;
    }

    /**
     * Copies one byte per read until -1. Both streams are closed in finally, so the given stream
     * cannot be reused, and a read error gives null.
     */
    public byte[] readAllBytes(InputStream inputStream){
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            int len = 0;
            while ((len = inputStream.read()) != -1) {
                outputStream.write(len);
            }
            return outputStream.toByteArray();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            try{
                outputStream.close();
                inputStream.close();
            }catch(Exception ee) {
                ee.printStackTrace();
            }
        }
        return null;
    }


    private ArrayList<String> pendingDirs;
    /**
     * Walks the tree breadth first: index stays 0, so each pass takes the oldest queued path and
     * appends its subfolders at the end. For a → {b, c}, b → {d}, c → {e}, folders are visited a,
     * b, c, d. The queue is an instance field, reused and cleared between calls.
     */
    public void collectSubdirectories(String dirPath){
        if(dirPath == null || "".equals(dirPath)) return;
        if(pendingDirs==null)
            pendingDirs = new ArrayList<String>();
        else
            pendingDirs.clear();

        pendingDirs.add(dirPath);
        int index = 0;
        while(pendingDirs.size()>0) {

            File file = new File(pendingDirs.get(index));
            pendingDirs.remove(index);

            File[] files = file.listFiles();
            // Stop at the first empty or unreadable folder
            if (files == null || files.length == 0) return;
            for (File f : files) {
                if (f.isDirectory())
                    pendingDirs.add(f.getPath());
            }
        }
    }
}
