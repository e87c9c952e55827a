/*
 * Copies the app's SQLite database files into a db folder under a shared root path.
 * migrateDatabasesFiltered first empties that folder on the calling thread. Unless told only to
 * clear, it then walks the app's databases directory and a second database directory under the
 * app's data folder on a shared executor. Each .db file goes to copyDatabaseIfNamed, which hands
 * it to copyFile when no name filter is set or the name matches.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.concurrent.Executor;

import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.util.AppConstants;

import org.apache.commons.io.IOUtils;

public class DatabaseMigrator {
    private static Executor executor = ChatExecutors.getExecutor();
    /**
     * Destination folder for the copies; it is emptied at the start of each migration, so it holds
     * only the latest run's files.
     */
    final static String dbDir = AppConstants.ROOT_PATH + File.separator + "db";
    static final String CURRENT_DIR = ".";

    public static void migrateDatabases(final Context contenxt) {
        migrateDatabasesFiltered(contenxt, null);
    }

    public static void migrateDatabasesFiltered(Context contenxt, final String filter) {
        File dir = new File(dbDir);
        if (!dir.exists()) dir.mkdirs();

        //清除db文件夹下旧的db文件
        File[] filesOfDb = dir.listFiles();
        if (filesOfDb != null && filesOfDb.length > 0) {
            for (File file : filesOfDb) {
                // Only plain files and empty folders can be removed this way, and the delete
                // result is not checked.
                file.delete();
            }
        }

        // A filter of -c clears the folder and copies nothing.
        if ("-c".equals(filter)) return;

        // This resolves to databases/. inside the app's data folder, so the two getParentFile
        // calls below lead to the data folder itself.
        final File databaseDir = contenxt.getDatabasePath(CURRENT_DIR);
        new AsyncTask<Void, Void, Void>() {
            protected Void runMigration(Void... params) {
                if (databaseDir.isDirectory()) {
                    //1、迁移应用databases目录下的数据库
                    for (File f : databaseDir.listFiles()) {
                        if (f.getName().endsWith(".db")) {
                            copyDatabaseIfNamed(f, new File(dir, f.getName()), filter);
                        }
                    }
                    //2、迁移环信数据库
                    File freeFile = new File(databaseDir.getParentFile().getParentFile(), "files/easemobDB");
                    if (freeFile.isDirectory()) {
                        for (File f : freeFile.listFiles()) {
                            if (f.getName().endsWith(".db")) {
                                // The new_ prefix keeps these copies from overwriting same-named
                                // files that came from the databases directory.
                                copyDatabaseIfNamed(f, new File(dir, "new_" + f.getName()), filter);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return runMigration(params);
            }
        }.executeOnExecutor(executor);
    }

    public static void copyDatabaseIfNamed(File src, File to, String filter) {
        if (TextUtils.isEmpty(filter)) {
            copyFile(src, to);
        } else if (TextUtils.equals((filter + ".db").toLowerCase(), src.getName().toLowerCase())) {
            copyFile(src, to);
        }
    }

    /**
     * Any failure is swallowed and the streams opened before it are closed; a partial destination
     * file may remain.
     */
    public static void copyFile(File src, File to) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        try {
            fi = new FileInputStream(src);
            FileChannel in = fi.getChannel(); //得到对应的文件通道
            fo = new FileOutputStream(to);
            FileChannel out = fo.getChannel();//得到对应的文件通道
            out.transferFrom(in, 0, in.size());//连接两个通道，并且从in通道读取，然后写入out通道
            in.close();
            fi.close();
            out.close();
            fo.close();
        } catch (Exception e) {
        } finally {
            // These repeat the close for the failure path; closeQuietly also accepts a null stream
            // when opening failed before it was assigned.
            IOUtils.closeQuietly(fi);
            IOUtils.closeQuietly(fo);
        }
    }


}
