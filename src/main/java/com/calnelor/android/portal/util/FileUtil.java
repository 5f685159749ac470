/*
 * Static helpers for file work on the device: reading and writing text files, creating, copying,
 * moving and deleting files and folder trees, counting lines, and measuring and formatting sizes.
 * Most methods catch their own exceptions and signal failure through a return value or a log line;
 * getFileSizes and getFileSize instead declare Exception. The move methods build on the copy and
 * delete methods and remove the source only after the copy reports success. deleteFolder and
 * deleteAllFiles call each other to empty a tree before removing it. createShareFile takes a cache
 * file name derived from a URL hash and either copies a source file to it or saves a bitmap under
 * that name in the app cache directory.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.ver2.util.MD5Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class FileUtil {
	/**
	 * 根据文件路径读取文件
	 * @param context
	 * @param filePath 文件路径
	 * @param encoding
	 * @return
	 */
	 // 读取文本文件返回string
   
    public static String readTxt(Context context, String filePath, String encoding) {

        // Surrounding spaces are dropped so that a value such as " UTF-8 " still names a charset.
        encoding = encoding.trim();

        StringBuffer str = new StringBuffer("");
        String st = "";

        try {

            InputStream fIn = new FileInputStream(filePath);
            InputStreamReader isr;
            // An empty encoding uses the platform default charset. Any other value must name a
            // charset the reader accepts, or the outer catch makes the method return the empty
            // string.
            if (encoding == null | encoding.equals("")) {
                isr = new InputStreamReader(fIn);
            } else {
                isr = new InputStreamReader(fIn, encoding);
            }
            BufferedReader buffreader = new BufferedReader(isr);

            String line = "";
            try {
                // readLine strips line terminators, so lines are joined with no separator: a file
                // holding "ab" and "cd" on two lines yields "abcd".
                while ((line = buffreader.readLine()) != null)
                    str.append(line);
            } catch (Exception e) {
                // A read error part way through returns the text read so far, followed by the
                // exception's text, rather than failing the call.
                str.append(e.toString());
            }

            st = str.toString();

        } catch (Exception e) {
            // A missing file or an unknown charset ends up here, and the method returns the empty
            // string.
            ;
        }

        return st;
    }

    //建新目录 
    public static String createFolder(Context context, String folderPath) {
        String txt = folderPath;
        try {
            File myFilePath = new File(txt);
            if (!myFilePath.exists()) {
                // mkdir creates only the last path element, so a missing parent means nothing is
                // created. The path is returned either way so that createFolders can chain from
                // it.
                myFilePath.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    //逐级建立目录
    public static String createFolders(Context context, String folderPath, String paths) {
        String txt = folderPath;
        try {
            String txts = paths;
            // paths is a "|"-separated list of names. Each trimmed token is appended to the path
            // built so far and passed to createFolder, whose return value becomes the base for the
            // next token.
            StringTokenizer st = new StringTokenizer(txts, "|");
            for (int i = 0; st.hasMoreTokens(); i++) {
                String txt2 = st.nextToken().trim();

                // A trailing slash is added after the new name only while the running path
                // contains no slash at all.
                if (txt.lastIndexOf("/") != -1) {
                    txt = createFolder(context, txt + txt2);
                } else {
                    txt = createFolder(context, txt + txt2 + "/");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt;
    }

    //创建文件并写入信息
    public static void createFile(Context context, String filePath, String fileContent) {
        try {
            File myFilePath = new File(filePath);
            if (!myFilePath.exists()) {
                myFilePath.createNewFile();
            }
            // FileWriter without append truncates, so earlier content is replaced; println adds a
            // line separator after the content.
            FileWriter fw = new FileWriter(myFilePath);
            PrintWriter pw = new PrintWriter(fw);
            pw.println(fileContent);
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * 创建文件
    * @param destFilePath
    * @param fileContent
    * @param encoding
    */
    public static void createFile(Context context, String destFilePath, String fileContent, String encoding) {
        try {
            File myFilePath = new File(destFilePath);
            if (!myFilePath.exists()) {
                myFilePath.createNewFile();
            }
            // This overload writes in the named charset. With an unknown charset name the
            // exception is caught and the file may be left created but empty.
            PrintWriter pw = new PrintWriter(myFilePath, encoding);
            pw.println(fileContent);
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除文件
    public static boolean deleteFile(Context context, String filePath) {
        boolean flag;
        try {
            File myDelFile = new File(filePath);
            // true means the path existed and delete was called on it. false means the path did
            // not exist or an exception was thrown.
            if (myDelFile.exists()) {
                myDelFile.delete();
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    // 删除文件夹
    public static void deleteFolder(Context context, String folderPath) {
        try {
            // File.delete removes only an empty directory, so the contents, subfolders included,
            // are cleared first.
            deleteAllFiles(context, folderPath, true);
            File myFilePath = new File(folderPath);
            myFilePath.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除文件及子目录中
    public static boolean deleteAllFiles(Context context, String path, boolean isDelFolder) {
        // Returns true only when at least one subdirectory was found. Deleted plain files do not
        // affect the result, and a missing path or a non-directory returns false.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        // list gives bare names, so each name is joined to path with a separator unless path
        // already ends in one.
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // This recursion and deleteFolder call each other: deleteFolder empties the
                // subfolder through this method again before deleting it. With isDelFolder false,
                // files are removed at every depth but every subfolder is kept.
                deleteAllFiles(context, path + "/" + tempList[i], isDelFolder);//先删除文件夹里面的文件
                if (isDelFolder) {
                    deleteFolder(context, path + "/" + tempList[i]);//再删除空文件夹
                }
                flag = true;
            }
        }
        return flag;
    }

    //复制文件
    public static boolean copyFile(Context context, String oldPath, String newPath) {
        boolean isSuccess = false;
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                // 源文件不存在时同样返回 true
                return true;
            }
            int byteread = 0;
            inStream = new FileInputStream(oldPath);
            // FileOutputStream creates or truncates newPath. Its parent folder must already exist,
            // or the catch returns false.
            fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1444];
            // Only the byteread bytes from each read are written, so the final partial chunk is
            // not padded out to the buffer size.
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
            }
            isSuccess = true;
        } catch (Exception e) {
            YokaLog.e(e);
            isSuccess = false;
        } finally {
            // The helpers accept null, so whichever streams were opened before a failure are still
            // closed.
            closeInStream(inStream);
            closeOutStream(fs);
        }
        return isSuccess;
    }
    
    /**
     * The cache file name is the MD5Util.stringToMD5 value of the URL, hidden with a leading dot,
     * for example ".share.<hash>.png". When the URL ends in ".gif" in any letter case, the suffix
     * is ".gif" instead.
     */
    public static File getSharePath(String netUrl)
    {
    	String base = MD5Util.stringToMD5(netUrl);
		String name = ".share."+ base + ".png";
		// gif 图保留 .gif 后缀
		if(!TextUtils.isEmpty(netUrl) && netUrl.toLowerCase().endsWith(".gif"))
		{
			name = ".share."+ base + ".gif";
		}
		return new File(Directory.DIRECTORY_FASHION_IMGCACHE, name);
    }
    /**
     * 把文件处理一下
     * @param context
     * @param srcFilePath
     * @param bitmap
     * @param neturl
     * @return
     */
    public static File createShareFile(Context context, String srcFilePath, Bitmap bitmap, String neturl)
    {
    	// Both branches use the name from getSharePath; only the folder differs when there is no
    	// SD card.
    	File dst = getSharePath(neturl);
    	boolean isSuccess;
    	if(SDCardUtil.sdCardExists())
        {
        	if(dst.exists())
	    	{
	    		//已经存在 也删除
	    		dst.delete();
	    	}
        	// copyFile also returns true when srcFilePath is missing, so dst is returned in that
        	// case too.
        	isSuccess = copyFile(context, srcFilePath, dst.getAbsolutePath());
        	YokaLog.p(dst.exists()?"有原始文件":"找不到原始文件"+srcFilePath);
        	if(isSuccess)
    		{
    			return dst;
    		}
        }
        else
        {// 没有sd卡就直接把原图片保存到缓存目录
        	if(bitmap != null) 
		    {
        		String cacheDirPath = context.getCacheDir().getAbsolutePath();
		    	isSuccess = BitmapUtil.saveImageToPath(bitmap, cacheDirPath, dst.getName());
		    	if(isSuccess)
		    	{
		    		// 其实这里也要改成正确的路径
		    		dst = new File(cacheDirPath, dst.getName());
		    		return dst;
		    	}
		    }
        }
    	// null means the copy failed, or there was no SD card and either no bitmap was given or
    	// saving it failed.
    	return null;
    }
    /**
     * 关闭输入流
     * @param inStream
     */
    public static void closeInStream(InputStream inStream)
    {
    	// Null is accepted for streams that were never opened. Close errors are logged, not
    	// rethrown.
    	if(inStream != null)
    	{
    		try {
				inStream.close();
			} catch (Exception e) {
				YokaLog.e(e);
			}
    	}
    }
    /**
     * 关闭输出流
     * @param inStream
     */
    public static void closeOutStream(OutputStream inStream)
    {
    	// Same contract as closeInStream, for output streams.
    	if(inStream != null)
    	{
    		try {
    			inStream.close();
			} catch (Exception e) {
				YokaLog.e(e);
			}
    	}
    }

    //复制整个文件夹内容  
    public static boolean copyFolder(Context context, String oldPath, String newPath) {
        try {
            (new File(newPath)).mkdirs();
            File folder = new File(oldPath);
            String[] file = folder.list();
            File temp = null;
            // If oldPath is not a listable folder, list returns null and the resulting exception
            // is caught, so the method returns false.
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {//如果是子文件夹
                    // Subfolders are copied depth first. The first failing subfolder stops the
                    // whole copy with false and leaves the entries already copied in place.
                    if (!copyFolder(context, oldPath + "/" + file[i], newPath + "/" + file[i])) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //移动文件到指定目录
    public static void moveFile(Context context, String oldPath, String newPath) {
        // Copy comes before delete so that the source is removed only after the copy has succeeded.
        if (copyFile(context, oldPath, newPath)) {
            deleteFile(context, oldPath);
        }
    }

    //移动文件夹到指定目录
    public static void moveFolder(Context context, String oldPath, String newPath) {
        // The source tree is deleted only when the whole copy returned true.
        if (copyFolder(context, oldPath, newPath)) {
            deleteFolder(context, oldPath);
        }
    }

    //取文件总行数
    public static int getTotalLineNumber(Context context, String filePath) {
        int lineNumber = 0;
        try {
            File file = new File(filePath);
            FileReader now = new FileReader(file);
            LineNumberReader lineCount = new LineNumberReader(now);

            // Counts readLine results, so a last line without a terminator still counts and an
            // empty file gives 0. On an error, the count reached so far is returned.
            String stringLine = lineCount.readLine();
            while (stringLine != null) {
                lineNumber++;
                stringLine = lineCount.readLine();
            }
            lineCount.close();
            now.close();
            return lineNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return lineNumber;
        }
    }

    //一行一行写入文件
    public static void writeFileLineByLine(Context context, String filePath, String fileContent) {
        try {
            File myFilePath = new File(filePath);
            // Append mode means each call adds one entry, written as the content followed by a tab
            // and a newline.
            FileWriter fw = new FileWriter(myFilePath, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(fileContent + "\t\n");
            bw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getFileSizes(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            // The size is the int returned by available() on a freshly opened stream.
            size = fis.available();
        } else {
            // A missing file is created empty, and 0 is returned.
            f.createNewFile();
            System.out.println("文件不存在");
        }
        return size;
    }

    public static long getFileSize(File f) throws Exception {
        long size = 0;
        // Sums length() over every file under f, recursing into subfolders. f must be a directory,
        // because listFiles returns null otherwise.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.##");
        String fileSizeString = "0M";
        if (fileS > 0) {
            // Divides by 1048576 (1024 * 1024) and keeps up to two decimals: 1572864 bytes gives
            // "1.5M". Zero or negative sizes give "0M".
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        }
        return fileSizeString;
    }

    public static long getlist(File f) { //递归求取目录文件个数 
        long size = 0;
        File flist[] = f.listFiles();
        // Starts from the number of direct entries, then for each subfolder adds its own count and
        // subtracts one, so folders themselves are not counted. A folder holding one file and one
        // subfolder with two files gives 2 + 2 - 1 = 3.
        size = flist.length;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getlist(flist[i]);
                size--;
            }
        }
        return size;
    }
}
