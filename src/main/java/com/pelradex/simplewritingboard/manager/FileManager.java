/*
 * Locates the app folder "SwbText" on external storage, creating it when absent, and builds the
 * path of the backup JSON file inside it. Both methods return null when the folder cannot be made.
 */
package com.pelradex.simplewritingboard.manager;

import android.os.Environment;

import java.io.File;

public class FileManager {

    public static final String directory = "SwbText";
    public static final String backupFileName = "Backup.json";

    /**
     * 获取或创建使用的文件夹
     * @return  获取的或创建成功的文件夹，否则null
     */
    public static File getOrCreateUsedDirectory() {
        File file = new File(Environment.getExternalStorageDirectory(), directory);
        if (!file.exists()) {
            if(!file.mkdir()){
                return null;
            }
        }
        return file;
    }

    /**
     * 获取备份文件
     * @return  备份文件
     */
    public static File getBackupFile(){
        File file=getOrCreateUsedDirectory();
        if (file!=null){
            // Only the path is built here; the backup file itself may not exist yet.
            return new File(file,backupFileName);
        }
        return null;
    }

}
