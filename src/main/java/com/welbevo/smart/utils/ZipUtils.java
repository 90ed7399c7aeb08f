/*
 * Extracts zip archives from a file path or from an app asset, packs a file or folder tree into an
 * archive, and lists or opens entries. Both extracting methods check every entry name with
 * resolveEntry before anything is written. Unlike PointsZipUtils.zipFile, zip does no up-front
 * checks and lets I/O errors reach the caller instead of returning a flag.
 */
package com.welbevo.smart.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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
@Deprecated
public class ZipUtils {

	/**
	 * Extracts every entry under destDir, creating missing parent folders for each file, and
	 * closes the file stream when done.
	 */
	public static void unzip(String srcFile, String destDir) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(srcFile));
		ZipEntry entry = null;
		String name = null;
		while ((entry = zin.getNextEntry()) != null) {
			name = entry.getName();
			if (entry.isDirectory()) {
				name = name.substring(0, name.length() - 1);
				File fileDir = resolveEntry(destDir, name);
				fileDir.mkdirs();
			} else {
				File file = resolveEntry(destDir, name);
				// The archive need not hold an entry for the file's folder.
				file.getParentFile().mkdirs();
				file.createNewFile();
				// 继续向文件输入数据
				FileOutputStream  fout = new FileOutputStream(file);
				int b;
				// 读数据
				byte[] bs = new byte[1024];
				while ((b = zin.read(bs)) != -1) {
					// 写数据
					fout.write(bs, 0, b);
					fout.flush();
				}
				fout.close();
			}
		}
		zin.close();
	}

	/**
	 * Same canonical-path check as in PointsZipUtils: with destDir /d/out, the name "../x"
	 * resolves to /d/x, which lies outside the /d/out/ prefix, so an IOException is thrown.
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

	/**
	 * Entry names are relative to the source's parent, so zipping /p/dir gives entries that start
	 * with "dir". Exceptions reach the caller.
	 */
	public static void zip(String srcFilePath, String destFilePath) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(destFilePath));
		File srcFile = new File(srcFilePath);
		addToZip(srcFile.getParent() + File.separator, srcFile.getName(), zos);
		zos.finish();
		zos.close();
	}
	private static void addToZip(String basePath, String srcFilePath,
								 ZipOutputStream zos) throws IOException {
		if(zos == null) {
			return;
		}
		File file = new File(basePath + srcFilePath);
		if(file.isFile()) { //可以判断如果不存在数据则不添加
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
		} else {
			// Anything that is not a regular file is handled as a folder.
			String fileList[] = file.list();
			//如果是空目录
			if (fileList.length <= 0) {
				// An empty folder is kept as an entry that ends with a separator.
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
	 * The ZipFile stays open, because closing it would also close the returned entry stream.
	 */
	public static InputStream openZipEntry(String zipFile_path, String entryName) throws IOException {
		ZipFile zipFile = new ZipFile(zipFile_path);
		ZipEntry zipEntry = zipFile.getEntry(entryName);
		InputStream is = zipFile.getInputStream(zipEntry);
		return is;
	}

	/**
	 * Returns names relative to no folder, with the trailing slash removed from directory names.
	 */
	public static List<File> listZipEntries(String zipFile_path, boolean includeDirs, boolean includeFiles) throws IOException {
		List<File> filesList = new ArrayList<File>();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile_path));
		ZipEntry entry = null;
		String name = null;
		while ((entry = zin.getNextEntry()) != null) {
			name = entry.getName();
			if (entry.isDirectory()) {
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
	 * 解压assets文件夹里的zip文件到指定目录
	 * @param context 上下文对象
	 * @param assetName 压缩包名字
	 * @param outputDirectory 输出目录
	 * @param isReWrite 是否覆盖已存在的文件
	 * @throws IOException
	 */
	public static void unzipFromAssets(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
		// 创建解压目标目录
		File file = new File(outputDirectory);
		// 如果目标目录不存在，则创建
		if (!file.exists()) {
			// Created up front so that entries at the top level have an existing parent folder.
			file.mkdirs();
		}
		// 打开压缩文件
		InputStream inputStream = context.getAssets().open(assetName);
		// Entries come in archive order from the asset stream, and one buffer is reused for every
		// file.
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		// 读取一个进入点
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		// 使用1Mbuffer
		byte[] buffer = new byte[1024 * 1024];
		// 解压时字节计数
		int count = 0;
		// 如果进入点为空说明已经遍历完所有压缩包中文件和目录
		while (zipEntry != null) {
			//如果是一个目录
			if (zipEntry.isDirectory()) {
				// mkdirs also makes parent directories that have no entry of their own.
				file = resolveEntry(outputDirectory, zipEntry.getName());
				// 文件需要覆盖或者是文件不存在
				if (isReWrite || !file.exists()) {
					// mkdirs leaves an existing folder unchanged, so isReWrite makes a real
					// difference only for file entries.
					file.mkdirs();
				}
			} else {
				//如果是文件
				file = resolveEntry(outputDirectory, zipEntry.getName());
				// 文件需要覆盖或者文件不存在，则解压文件
				if (isReWrite || !file.exists()) {
					// With isReWrite false, an existing file is kept, and the next getNextEntry
					// skips the unread data of that entry.
					file.getParentFile().mkdirs();
					file.createNewFile();
					// 将压缩文件内容写入到这个文件中
					FileOutputStream fos = new FileOutputStream(file);
					// 写入文件
					while ((count = zipInputStream.read(buffer)) > 0) {
						// read returns -1 at the end of the entry, so the > 0 test ends the loop
						// there.
						fos.write(buffer, 0, count);
					}
					fos.close();
				}
			}
			// 定位到下一个文件入口
			zipEntry = zipInputStream.getNextEntry();
		}
		// Closing the ZipInputStream also closes the asset stream it wraps.
		zipInputStream.close();
	}
}
