/*
 * Static helpers for Android storage paths and file I/O: locating app, cache and public picture
 * directories, copying, downloading over a URL connection with progress, saving and reading text,
 * zipping and unzipping, recursive deletion and MD5 hashing. The methods do not share state apart
 * from a buffer size. The path getters and several I/O helpers report failure as null or false
 * instead of throwing, while copy, zip and unzip throw. Every download overload funnels into the
 * five-argument method, which reports progress through DownloadProgress in whole percentages.
 */
package co.rentenor.base.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Buffer length used by zip and unzip; copy declares its own local 512-byte buffer instead.
     */
    private static int BUFFER_SIZE = 128;

    public static boolean hasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only mounts and every other state give false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSdcardPath() {
        // Null when external storage is not mounted.
        return hasSdcard() ? Environment.getExternalStorageDirectory().getPath() : null;
    }

    /**
     * 得到应用程序的目录
     */
    public static String getAppPath(Context mContext) {
        String path = null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the resulting
            // exception is caught, so the method returns null.
            path = mContext.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public static String getAppPicturePath(Context mContext) {
        String path = null;
        try {
            path = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public static String getSystemAlbumPath() {
        // Unlike getSdcardPath, this does not check whether storage is mounted.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    public static String getCachePath(Context mcContext) {
        String path = null;
        try {
            path = mcContext.getCacheDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * 复制文件
     */
    public static void copy(File source, File dest) throws Exception {
        // Shadows the class-level BUFFER_SIZE, so copy reads 512 bytes at a time.
        int BUFFER_SIZE = 512;

        if (source == null || dest == null) {
            throw new IllegalArgumentException();
        }

        if (!source.exists()) {
            throw new FileNotFoundException(source.getPath());
        }

        FileInputStream in = new FileInputStream(source);
        try {
            // An existing dest is truncated and overwritten; the nested finally blocks close both
            // streams even when a write fails.
            FileOutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, len);
                }

                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 根据url中的文件名(包括扩展名)创建文件
     *
     * @param url 文件url
     * @return 文件
     */
    public static String getFileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 根据文件地址，下载文件
     */
    public static String downloadFile(String urlString, String path) {
        // The shorter overloads pass null filename, which means the name is taken from the URL,
        // and force false, which reuses an existing file.
        return downloadFile(urlString, path, null, false, null);
    }

    public static String downloadFile(String urlString, String path, DownloadProgress downloadProgress) {
        return downloadFile(urlString, path, null, false, downloadProgress);
    }

    public static String downloadFile(String urlString, String path, boolean force) {
        return downloadFile(urlString, path, null, force, null);
    }

    public static String downloadFile(String urlString, String path, boolean force, DownloadProgress downloadProgress) {
        return downloadFile(urlString, path, null, force, downloadProgress);
    }

    public static String downloadFile(String urlString, String path, String filename) {
        return downloadFile(urlString, path, filename, false, null);
    }

    public static String downloadFile(String urlString, String path, String filename, DownloadProgress downloadProgress) {
        return downloadFile(urlString, path, filename, false, downloadProgress);
    }

    public static String downloadFile(String urlString, String path, String filename, boolean force, DownloadProgress downloadProgress) {
        // A malformed URL or any I/O failure makes this return null; the URL is parsed before the
        // path is checked, so a bad URL fails first.
        try {
            // 构造URL
            URL url = new URL(urlString);
            // A null or empty filename falls back to the last segment of the URL.
            if (filename == null || filename.equals("")) {
                filename = FileUtils.getFileNameFromUrl(urlString);
            }

            // A null or empty target directory gives null before any directory or network work.
            if (path == null || path.equals("")) {
                return null;
            }
            // 构造文件夹。
            File file = new File(path);
            // The result of mkdirs is ignored; if the directory cannot be made, opening the output
            // later throws and the method returns null.
            file.mkdirs();

            // 添加一个斜线到存储路径的末尾
            if (!path.endsWith("/")) {
                // The trailing slash lets the file path be built by plain concatenation.
                path = path + "/";
            }

            // 构造文件对象
            String fileUrl = path + filename;
            file = new File(fileUrl);
            // An existing file is returned at once without any network access unless force is set,
            // in which case it is deleted and downloaded again.
            if (file.isFile() && file.exists()) {
                if (force) {
                    file.delete();
                    Log.d("Download File", "文件" + path + filename + "已经存在，即将被覆盖");
                } else {
                    Log.d("Download File", "文件" + path + filename + "已经存在，无需下载");
                    return fileUrl;
                }
            }

            // 打开远程文件的连接
            Log.d("Download File", "从" + urlString + "开始下载文件: " + filename);

            // This connection is only used to read the content length; the bytes come from the
            // separate stream that url.openStream opens below.
            URLConnection connection = url.openConnection();
            connection.connect();

            // 获取文件大小
            int fileLength = connection.getContentLength();

            // 构建远程文件的输入流
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = null;
            // Stays false if reading or writing throws, so the finally block below deletes the
            // partial file.
            boolean completed = false;
            try {
                // 构造本地文件输出流
                output = new FileOutputStream(fileUrl);

                // 开始下载
                byte data[] = new byte[4096];
                int downloadSize = 0;
                int count;
                int progress = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                    // 显示文件已经下载的大小用于观察进度
                    downloadSize += count;
                    // getContentLength is -1 when the length is unknown, and then no progress is
                    // reported.
                    if (fileLength > 0) {
                        // Integer percentage of the bytes so far: 1024 of 4096 bytes gives 25.
                        int lastP = (int) (((float) downloadSize / fileLength) * 100);
                        // The callback and log fire only when the whole percentage changes, not
                        // once per 4096-byte chunk.
                        if (progress != lastP) {
                            progress = lastP;
                            if (downloadProgress != null) {
                                downloadProgress.onDownload(progress);
                            }
                            Log.d("Download File", String.format("progress: %d%%   %dKB/%dKB", progress, downloadSize / 1024, fileLength / 1024));
                        }
                    }
                }

                // 完成下载
                output.flush();
                output.close();
                completed = true;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    // Removes the incomplete file so a later call without force does not mistake
                    // it for a finished download.
                    if (!completed) {
                        file.delete();
                    }
                    input.close();
                }
            }

            Log.d("Download File", "文件“" + filename + "”下载完毕");
            return fileUrl;

        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 将内容content的文本数据存储成文件filename
     * 内部调用了saveTextToFile(String,String)
     *
     * @param ctx
     * @param subPath
     * @param content
     */
    public static boolean saveTextToFile(Context ctx, String subPath, String content) {
        // subPath is appended to the external files directory with no separator added, so it has
        // to start with one, for example "/notes.txt".
        boolean suc = false;
        // Null when shared storage is unavailable, and then the method returns false without
        // writing.
        File path = ctx.getExternalFilesDir(null);
        if (path != null && path.exists()) {
            if (StringUtils.isNotBlank(subPath)) {
                path = new File(path.getAbsolutePath() + subPath);
            }
            suc = saveTextToFile(path.getAbsolutePath(), content);
        }
        return suc;
    }

    /**
     * 将内容content的文本数据存储成文件filename
     *
     * @param path    文件路径
     * @param content 文本内容，功能函数写入的来源数据
     * @return true or false
     */
    public static boolean saveTextToFile(String path, String content) {
        try {
            // FileWriter overwrites any existing file and uses the platform's default charset.
            FileWriter fw = new FileWriter(path);
            BufferedWriter out = new BufferedWriter(fw);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure is printed and reported as false.
            System.out.print(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * 读取指定文件
     *
     * @param path
     * @return 如果文件不存在返回null，注意
     */
    public static String readFile(String path) {
        String ret = null;
        try {
            File file = new File(path);
            // A missing path or a directory leaves the result null.
            if (file.exists() && !file.isDirectory()) {
                BufferedReader br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
                try {
                    String temp = null;
                    StringBuffer sb = new StringBuffer();
                    // Lines are rejoined with '\n' only between them, so "a\r\nb\n" becomes "a\nb"
                    // and an empty file gives "".
                    temp = br.readLine();
                    while (temp != null) {
                        sb.append(temp);
                        temp = br.readLine();
                        if (temp != null) {
                            sb.append('\n');
                        }
                    }
                    ret = sb.toString();
                } finally {
                    br.close();
                }
            }
        } catch (Exception e) {
            // Any failure while reading also returns null.
            e.printStackTrace();
        }
        return ret;
    }

    public static void zip(String[] files, String zipFile) throws IOException {
        BufferedInputStream origin = null;
        // The zip file is created or truncated before any input file is opened, so a missing input
        // still leaves a partial archive.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // Each entry is named after the last path segment only, so two inputs with the
                    // same file name in different directories make putNextEntry throw a
                    // ZipException.
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            out.close();
        }
    }

    public static void unzip(String zipFile, String location) throws IOException {
        // Blank arguments fail at once with an IOException that carries no message.
        if (StringUtils.isBlank(zipFile) || StringUtils.isBlank(location)) {
            throw new IOException();
        }

        Log.d("unzip", "uzip " + zipFile + " to " + location);
        int size;
        byte[] buffer = new byte[BUFFER_SIZE];

        // The trailing slash lets entry names be appended directly to the target path.
        if (!location.endsWith("/")) {
            location += "/";
        }
        File f = new File(location);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        // Resolved once, so each entry can be compared against the real target directory.
        String canonicalLocation = f.getCanonicalPath();
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
        try {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String path = location + ze.getName();
                File unzipFile = new File(path);
                String canonicalPath = unzipFile.getCanonicalPath();
                // An entry such as "../a.txt" resolves outside the target and stops extraction
                // with an IOException; the separator suffix stops a sibling such as "/out2" from
                // matching "/out".
                if (!canonicalPath.equals(canonicalLocation)
                        && !canonicalPath.startsWith(canonicalLocation + File.separator)) {
                    throw new IOException("Zip entry is outside the target directory: " + ze.getName());
                }

                // Directory entries only create the directory and write no data.
                if (ze.isDirectory()) {
                    if (!unzipFile.isDirectory()) {
                        unzipFile.mkdirs();
                    }
                } else {
                    // Parent directories are created here because a file entry can come before, or
                    // without, an entry for its directory.
                    File dir = unzipFile.getParentFile();
                    if (dir != null && !dir.isDirectory()) {
                        dir.mkdirs();
                    }

                    // Existing files are overwritten rather than appended to.
                    FileOutputStream out = new FileOutputStream(unzipFile, false);
                    BufferedOutputStream fout = new BufferedOutputStream(out, BUFFER_SIZE);
                    try {
                        while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            fout.write(buffer, 0, size);
                        }

                        zin.closeEntry();
                    } finally {
                        fout.flush();
                        fout.close();
                    }
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param file 将要删除的文件目录
     * @return boolean Returns "true" if all deletions were successful. If a deletion fails, the method stops attempting to delete and returns "false".
     */
    public static boolean deleteDir(File file) {
        if (null == file) {
            return false;
        }
        // 只读file是一个目录的文件，其它的文件可直接删除.
        if (file.isDirectory()) {
            // Children are deleted first, because a directory that is not empty cannot be removed.
            File[] sun = file.listFiles();// 若file对象为目录，取出其包含的所有文件对象数组
            for (int i = 0; i < sun.length; i++) {
                // 递归调用删除方法
                boolean ret = deleteDir(sun[i]);
                // Stops at the first failure; files already deleted are not restored.
                if (!ret) {
                    return false;
                }
            }
        }
        // 删除当前目录/文件
        if (file.delete()) {
            Log.w(TAG, "文件/文件夹 " + file.getAbsolutePath() + "删除成功");
            return true;
        } else {
            Log.e(TAG, "文件/文件夹 " + file + "删除失败");
            return false;
        }
    }

    /**
     * 用来获取一个文件的md5值(32位)
     *
     * @return md5 value
     */
    public static String getMD5(String filePath) {
        File file = new File(filePath);
        FileInputStream in;
        String md5 = null;
        try {
            in = new FileInputStream(file);
            try {
                // Hex.encodeHex gives lowercase digits, so the result is 32 characters for the
                // 16-byte MD5 digest.
                md5 = new String(Hex.encodeHex(DigestUtils.md5(in)));
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // A missing or unreadable file returns null instead of throwing.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return md5;
    }

    /**
     * 下载进度
     */
    public interface DownloadProgress {
        /**
         * 下载进度
         *
         * @param progress 进度条 0 - 100
         */
        void onDownload(int progress);
    }
}
