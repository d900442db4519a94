/*
 * Wraps one RandomAccessFile that the constructor opens in read/write mode and seeks to a start
 * offset. The synchronized read and write methods then share that single file pointer, and each
 * call moves it forward. Strings go through writeUTF/readUTF, each stored as a two-byte length
 * followed by modified UTF-8. Byte arrays are written raw. close must be called last. The static
 * helpers delete a file, or create a file along with its missing parent directories.
 */
package com.zalvilio.mobilemanager.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {

	private RandomAccessFile oSavedFile;
	private File f;

	/**
	 * Set only by the constructor; it stays at the start offset while the RandomAccessFile's own
	 * pointer moves on with every read and write.
	 */
	long nPos = 0;
	
	public boolean isFileExists(){
		if(f != null && f.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns false both when the path does not exist and when File.delete fails.
	 */
	public static boolean deleteFile(String file) {
		File f = new File(file);
		if (f.exists()) {
			return f.delete();
		}else{
			return false;
		}
	}

	/**
	 * An IOException is only printed, so the caller cannot tell whether the string was written.
	 */
	public synchronized void write(String str) {
		try {
			oSavedFile.writeUTF(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Opens the file for read/write and seeks to the given position
	public FileUtil(File file,long position) throws IOException {
		// Opening in "rw" creates the file if it is missing; the seek puts the first read or write
		// at the given byte offset.
		f = file;
		this.oSavedFile = new RandomAccessFile(f, "rw");
		nPos = position;
		oSavedFile.seek(nPos);
	}

	/**
	 * Returns null on any IOException, which includes reaching end of file (EOFException).
	 */
	public synchronized String read() {
		String res = null;
		try {
			res = oSavedFile.readUTF();
		} catch (IOException e) {
			e.getStackTrace();
		}
		return res;
	}

	// Returns the number of bytes written, or -1 on failure
	public synchronized int write(byte[] b, int start, int len) {
		// Stays -1 unless the whole write call succeeds, in which case it becomes len.
		int n = -1;
		try {
			oSavedFile.write(b, start, len);
			n = len;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return n;
	}
	
	public void close(){
		try {
			oSavedFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file must have a parent path, since getParentFile() is dereferenced without a null
	 * check.
	 */
	public static void createDirs(File file) throws IOException {
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		if(!file.exists()){
			file.createNewFile();
		}
	}
}
