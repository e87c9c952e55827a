/*
 * A Guice singleton that uses ClassifyDaoImpl for classify records, with Context and ShelfDao
 * injected into fields. Every override except delete simply calls super. delete also clears the
 * classify from shelf entries.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Classify;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ClassifyDao extends ClassifyDaoImpl {
    @Inject
    private Context context;

    @Inject
    private ShelfDao shelfDao;

    public ClassifyDao() {
    }

    @Override
    public boolean update(String uuid, String name) {
        return super.update(uuid, name);
    }

    @Override
    public boolean insertIfNotExist(Classify classify) {
        return super.insertIfNotExist(classify);
    }

    @Override
    public boolean insert(Classify doc) {
        return super.insert(doc);
    }

    /**
     * 删除分类信息（书架中关联的分类会置为空）
     */
    @Override
    public boolean delete(String uuid) {
        boolean result = super.delete(uuid);
        if (result) {
            // This runs only when super.delete returned true. The result of changeClassify does
            // not affect the returned value.
            shelfDao.changeClassify(uuid, null);
        }
        return result;
    }
}
