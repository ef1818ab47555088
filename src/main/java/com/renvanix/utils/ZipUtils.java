/*
 * Moves bytes between files, zip archives and gzip streams using java.util.zip. zip walks a file
 * or directory tree recursively through zipFileOrDirectory and names each entry by its path
 * relative to the input. unzip reads every archive entry back out and passes each output path
 * through entryFile, which refuses paths that resolve outside the target directory. unCompress
 * stands apart and decodes a whole gzip stream into a String in memory. All methods are static and
 * share no state.
 */
package com.renvanix.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	public ZipUtils() {

	}

	/**
	 * Reads the whole gzip stream into memory in 256-byte chunks and decodes it with the platform
	 * default charset; the caller still owns in, which is not closed here.
	 */
	public static String unCompress(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		return out.toString();
	}

	public static void zip(String input, String zippedFile) throws IOException {
		ZipOutputStream output = null;
		try {
			File finalZippedFile = new File(zippedFile);
			File dirOrFile = new File(input);
			output = new ZipOutputStream(new FileOutputStream(finalZippedFile));
			// A single file becomes one root-level entry, while for a directory only its children
			// are added with an empty prefix, so the directory's own name does not appear in entry
			// names.
			if (dirOrFile.isFile()) {
				zipFileOrDirectory(output, dirOrFile, "");
			} else {
				File[] files = dirOrFile.listFiles();
				for (int i = 0; i < files.length; ++i) {
					zipFileOrDirectory(output, files[i], "");
				}
			}
		} catch (IOException ex) {
			// IOExceptions from opening or writing are printed here and not rethrown to the
			// caller.
			ex.printStackTrace();
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}

	}

	private static void zipFileOrDirectory(ZipOutputStream output,
			File dirOrFile, String curPath) throws IOException {
		FileInputStream fileInputStream = null;
		try {

			// Directories produce no entry of their own; each child is recursed with the directory
			// name and a slash appended to curPath. An input directory holding sub/a.txt gives the
			// entry sub/a.txt, and an empty directory leaves nothing in the archive.
			if (dirOrFile.isDirectory()) {
				File[] files = dirOrFile.listFiles();
				for (int i = 0; i < files.length; ++i) {
					zipFileOrDirectory(output, files[i], curPath
							+ dirOrFile.getName() + "/");
				}
			} else {
				int bytes_read;
				byte[] buffer = new byte[4096];
				fileInputStream = new FileInputStream(dirOrFile);
				ZipEntry entry = new ZipEntry(curPath + dirOrFile.getName());
				// Each file is one entry whose data is copied in 4096-byte chunks, and closeEntry
				// ends it before the next putNextEntry.
				output.putNextEntry(entry);
				while ((bytes_read = fileInputStream.read(buffer)) != -1) {
					output.write(buffer, 0, bytes_read);
				}
				output.closeEntry();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (fileInputStream != null)
				try {
					fileInputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
		}
	}

	/**
	 * Resolves name under outputDirectory and canonicalizes it, which collapses .. segments. The
	 * result must equal baseDir or start with baseDir plus a separator, or IOException is thrown.
	 * Name ../x under /out resolves to /x and is rejected, while a/b gives /out/a/b. The separator
	 * suffix stops a sibling such as /outside from matching /out.
	 */
	private static File entryFile(File baseDir, String outputDirectory,
			String name) throws IOException {
		File f = new File(outputDirectory + File.separator + name);
		String target = f.getCanonicalPath();
		String base = baseDir.getPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: "
					+ name);
		}
		return f;
	}

	public static void unzip(String zipFileName, String outputDirectory)
			throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFileName);
			@SuppressWarnings("rawtypes")
			Enumeration e = zipFile.entries();
			ZipEntry zipEntry = null;
			new File(outputDirectory).mkdirs();
			// The output directory is created before the loop and canonicalized once, so entryFile
			// can compare each entry's canonical path against it.
			File baseDir = new File(outputDirectory + File.separator)
					.getCanonicalFile();
			while (e.hasMoreElements()) {
				zipEntry = (ZipEntry) e.nextElement();
				String zip_entryname = zipEntry.getName();// 获取每一个zip文件名
				InputStream in = null;
				FileOutputStream out = null;
				try {
					if (zipEntry.isDirectory()) {
						String name = zipEntry.getName();
						// Directory entry names end with a slash, which is dropped before
						// resolving, so a/b/ becomes a/b.
						name = name.substring(0, name.length() - 1);
						File f = entryFile(baseDir, outputDirectory, name);
						f.mkdirs();

					} else {

						// Parent folders are created for the last backslash and for the last slash
						// separately, so a name using either separator has its folder before the
						// file is opened.
						int index = zip_entryname.lastIndexOf("\\");
						if (index != -1) {
							File df = entryFile(baseDir, outputDirectory,
									zip_entryname.substring(0, index));
							df.mkdirs();
						}
						index = zip_entryname.lastIndexOf("/");
						if (index != -1) {
							File df = entryFile(baseDir, outputDirectory,
									zip_entryname.substring(0, index));
							df.mkdirs();
						}
						File f = entryFile(baseDir, outputDirectory,
								zipEntry.getName());
						in = zipFile.getInputStream(zipEntry);
						out = new FileOutputStream(f);
						int c;
						byte[] by = new byte[1024];
						while ((c = in.read(by)) != -1) {
							out.write(by, 0, c);
						}
						out.flush();

					}
				} catch (IOException ex) {
					// A failure on any entry stops extraction: it is printed and rethrown as a new
					// IOException carrying the original text, which the outer catch wraps once
					// more.
					ex.printStackTrace();
					throw new IOException("解压失败：" + ex.toString());
				} finally {
					// Close failures are ignored, so both streams get a close attempt and any
					// earlier exception is the one that propagates.
					if (in != null) {
						try {
							in.close();
						} catch (IOException ex) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException ex) {
						}
					}
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new IOException("解压失败：" + ex.toString());
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException ex) {
			}
		}
	}
}
