/*
 * Fetches search and category data from the server through RemoteSearchQuery and maps its load
 * result code to a return value. Code 0 means success. Codes -1, 1 and 2, and any other code, are
 * logged as initialization, download, empty-data and parse failures, and the caller then gets -1
 * or null.
 */
package com.elnoren.video.database;

import android.util.Log;

import com.elnoren.video.remote.RemoteSearchQuery;

public class SearchDataRepository {
    private static final String TAG = "SearchData";

    //获取分类数据条数，失败时返回-1
    public int countCategories(String strUrl) {
        RemoteSearchQuery entity = new RemoteSearchQuery();
        entity.setUrl(strUrl);
        int nRet = entity.load();
        switch (nRet) {
            case 0:
                // A successful load with no items returns 0, which is distinct from the -1 failure
                // value.
                return entity.getItems().size();

            case -1:
                Log.d(TAG, "初始化失败！-get-CategoryData");
                break;

            case 1:
                Log.d(TAG, "下载失败！-get-CategoryData");
                break;

            case 2:
                Log.d(TAG, "数据长度为0-get-CategoryData");
                break;

            default:
                Log.d(TAG, "解析失败！-get-CategoryData");
                break;
        }
        return -1;
    }

    public synchronized int getServerDataCount(String url) {
        // Appends to an existing query string, so a url ending in ?cat=3 becomes
        // ?cat=3&getcount=1.
        String strUrl = url + "&getcount=1";
        try {
            RemoteSearchQuery remoteDataBean = new RemoteSearchQuery();
            remoteDataBean.setUrl(strUrl);
            int nRet = remoteDataBean.load();
            switch (nRet) {
                case 0:
                    break;
                case -1:
                    Log.d(TAG, "初始化失败！- get-DataCountOfServer");
                    break;
                case 1:
                    Log.d(TAG, "下载失败！- get-DataCountOfServer");
                    break;
                case 2:
                    Log.d(TAG, "数据长度为0 - get-DataCountOfServer");
                    break;
                default:
                    Log.d(TAG, "解析失败！- get-DataCountOfServer");
                    break;
            }
            // 等待其他线程通知后再读取数量
            wait();
            return nRet == 0 ? remoteDataBean.getCount() : -1;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An interrupt during the wait also yields -1.
        return -1;
    }

    public RemoteSearchQuery loadCategoryData(String strUrl) {
        RemoteSearchQuery entity = new RemoteSearchQuery();
        entity.setUrl(strUrl);
        int nRet = entity.load();
        switch (nRet) {
            case 0:
                // Returns the loaded query itself so callers can read its items. Every failure
                // code gives null.
                return entity;

            case -1:
                Log.d(TAG, "初始化失败！- get-DataCountOfServer");
                break;

            case 1:
                Log.d(TAG, "下载失败！- get-DataCountOfServer");
                break;

            case 2:
                Log.d(TAG, "数据长度为0 - get-DataCountOfServer");
                break;

            default:
                Log.d(TAG, "解析失败！- get-DataCountOfServer");

        }
        return null;
    }
}
