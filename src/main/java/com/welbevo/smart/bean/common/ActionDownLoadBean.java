/*
 * Describes one downloadable file by name, URL, size and MD5 text. Equality and hash code use
 * FileName alone, so two beans with the same name but a different URL, size or checksum count as
 * equal and collapse to one entry when used in a HashSet or as a HashMap key.
 */
package com.welbevo.smart.bean.common;

/**
 * <p>
 * Description
 * </p>
 */
public class ActionDownLoadBean {
    public String FileName = "";
    public String FileUrl = "";
    public int FileSize = 0;
    public String FileMd5 = "";


    public ActionDownLoadBean(String FileName, String FileUrl, int FileSize, String FileMd5) {
        this.FileName = FileName;
        this.FileUrl = FileUrl;
        this.FileSize = FileSize;
        this.FileMd5 = FileMd5;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ActionDownLoadBean compareTo = (ActionDownLoadBean) obj;
        return FileName.equals(compareTo.FileName);
    }

    @Override
    public int hashCode() {
        return FileName.hashCode() * 29;
    }
}
