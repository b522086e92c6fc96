/*
 * Creates the app's storage directories from the MyConstant paths, returns file paths inside them,
 * deletes file trees, turns a File into a Uri, copies assets out to storage and picks a default
 * font path. Each create*Path method first makes its directory with mkdirs if it is missing, then
 * appends the file name to the directory constant by plain concatenation. The image and temp
 * directories also get an empty .nomedia file. Results of mkdirs, createNewFile and delete are
 * ignored or only printed, so a failure shows up only when the path is used later.
 */
package com.bluetooth.led.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.bluetooth.led.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具类
 *
 */
public class Tools
{
    private static final String TAG = Tools.class.getSimpleName();

    //建立全部文件夹
    public static void initAllFolder()
    {
        // Makes every directory that the create*Path methods below fill. Each call does nothing
        // when its directory already exists, so this can run on every start.
        Tools.newFolder(MyConstant.APP_DIR);
        Tools.newFolder(MyConstant.IMAGE_DIR);
        Tools.newFolder(MyConstant.VIDEO_DIR);
        Tools.newFolder(MyConstant.TEMP_DIR);
        Tools.newFolder(MyConstant.DOWNLOAD_DIR);
        Tools.newFolder(MyConstant.APK_DIR);
        Tools.newFolder(MyConstant.ErrorLog_DIR);
    }

    //新建文件夹
    public static void newFolder(String folderPath)
    {
        File myFilePath = new File(folderPath);
        if(!myFilePath.exists())
        {
            // mkdirs also creates missing parent directories. Its boolean result is dropped.
            myFilePath.mkdirs();
        }
    }

    //获取APP根目录下相应文件的绝对路径
    public static String createAppPath(String appFileName)
    {
        String createPath = MyConstant.APP_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }
        // No separator is inserted, so one must come from the constant or the name. For example,
        // "/a/app/" and "x.txt" give "/a/app/x.txt".
        createPath = createPath + appFileName;
        return createPath;
    }

    //返回图片的绝对路径
    public static String createImagePath(String fileName){
        String createPath = MyConstant.IMAGE_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }

        //添加nomedia空文件
        File NoMediaFilePath = new File(createPath + "/.nomedia");
        // The .nomedia marker tells Android's media scanner to skip this directory, which keeps
        // these images out of gallery apps. It is created once, and the exists check skips it
        // after that.
        if(!NoMediaFilePath.exists()) {
            try {
                NoMediaFilePath.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        createPath = createPath + fileName;
        return createPath;
    }

    //返回视频存放绝对路径
    public static String createVideoPath(String fileName){
        String createPath = MyConstant.VIDEO_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }
        createPath = createPath + fileName;
        return createPath;
    }

    //返回临时文件存放绝对路径
    public static String createTempPath(String fileName){
        String createPath = MyConstant.TEMP_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }

        //添加nomedia空文件
        File NoMediaFilePath = new File(createPath + "/.nomedia");
        // This is the same .nomedia marker as in createImagePath, and it keeps temp files out of
        // media scans.
        if(!NoMediaFilePath.exists()) {
            try {
                NoMediaFilePath.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        createPath = createPath + fileName;
        return createPath;
    }

    //返回下载文件存放绝对路径
    public static String createDownloadPath(String fileName){
        String createPath = MyConstant.DOWNLOAD_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }
        createPath = createPath + fileName;
        return createPath;
    }

    //返回APK文件存放绝对路径
    public static String createApkPath(String fileName){
        String createPath = MyConstant.APK_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }
        createPath = createPath + fileName;
        return createPath;
    }

    //返回ErrorLogo绝对路径
    public static String createErrorLogPath(String fileName){
        String createPath = MyConstant.ErrorLog_DIR;
        File myFilePath = new File(createPath);
        if(!myFilePath.exists())
        {
            myFilePath.mkdirs();
        }
        createPath = createPath + fileName;
        return createPath;
    }



    /**
     * @param aFile
     * 递归删除指定文件
     */
    public static void RecursionDeleteFile(File aFile)
    {
        // The delete is depth-first because File.delete removes a directory only when it is empty,
        // so children go first. A path that is neither a file nor a directory, such as one that
        // does not exist, is left alone.
        if(aFile.isFile())
        {
            aFile.delete();
        }
        else if(aFile.isDirectory())
        {
            File[] childFile = aFile.listFiles();
            // listFiles returns null when the directory cannot be listed. That case and an empty
            // directory both go straight to deleting the directory itself.
            if(childFile == null || childFile.length == 0)
            {
                aFile.delete();
            }
            else
            {
                for(File file : childFile)
                {
                    RecursionDeleteFile(file);
                }
                aFile.delete();
            }
        }
    }

    //递归删除文件,文件名不等于fileNameStr的文件
    public static void RecursionDeleteFileOnFolderExceptName(File aFile,String fileNameStr)
    {
        // Only files are removed, and directories stay even when they become empty. Every file
        // named exactly fileNameStr is kept at any depth, and the match is case-sensitive.
        if(aFile.isFile())
        {
            if(!aFile.getName().equals(fileNameStr))
            {
                aFile.delete();
            }
        }
        else if(aFile.isDirectory())
        {
            File[] childFile = aFile.listFiles();
            if(childFile != null && childFile.length != 0)
            {
                for(File file : childFile)
                {
                    RecursionDeleteFileOnFolderExceptName(file ,fileNameStr);
                }
            }
        }
    }

    /**
     * 版本兼容适配（file转换成uri）
     * @param file
     * @return
     */
    public static Uri getUriFromFile(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(MyApplication.applicationContext,
                    MyApplication.applicationContext.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * 把Assets下的文件复制到SDCard上，目标文件已存在时不复制并返回false
     *
     * @param context    上下文
     * @param assetsName 资源文件名 (Assets源文件名)
     * @param trgPath    目标路径 ( 把文件复制到SDCARD卡上的文件路径 )
     * @return
     */
    public static boolean copyAssetsToSDCard(Context context, String assetsName, String trgPath)
    {
        // Returns true only when the whole asset was copied. It returns false when the target
        // already exists or an IOException occurs.
        int readNum = 0;
        boolean isFinish = false;
        FileOutputStream fos = null;
        InputStream isAssets = null;
        File f = null;

        try
        {
            f = new File(trgPath);
            // An existing target is never overwritten, so repeated calls copy at most once.
            // createNewFile throws when the parent directory is missing, which is handled by the
            // IOException branch.
            if (!f.exists())
            {
                f.createNewFile();
            }
            else
            {
                return false;
            }

            isAssets = context.getResources().getAssets().open(assetsName);
            fos = new FileOutputStream(trgPath);
            byte[] buf = new byte[1024];

            // The asset is copied in 1 KB chunks. read returns -1 at the end of the stream, which
            // ends the loop.
            while ((readNum = isAssets.read(buf)) > 0)
            {
                fos.write(buf, 0, readNum);
            }

            // Reached only after every chunk was written. Any IOException leaves the result false
            // and removes the empty or partial target, so a later call copies again.
            isFinish = true;

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            f.delete();
        } catch (IOException e)
        {
            e.printStackTrace();
            f.delete();
        } finally
        {
            // The finally block also runs on the early return of false, when both streams are
            // still null, so each close is guarded.
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (isAssets != null)
            {
                try
                {
                    isAssets.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return isFinish;
    }

    //判断输入是否含有中文,是则为默认中文字体，不是则为默认英文字体
    public static String getAppDefaultFont(String inpuStr){
        // Any Chinese character anywhere in the input selects the Chinese font asset. Otherwise
        // the English one is used. Both values are asset-relative paths of the kind SetFontUtil
        // expects.
        if (RegexManager.isContainChinese(inpuStr)) {
            return "fonts/cn_song.ttf";
        } else {
            return "fonts/FSElliotPro_Regular.ttf";
        }
    }
}
