package com.elnoren.mobile.rss.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableHelper;
import com.elnoren.mobile.rss.RssActionHistory;
import com.elnoren.mobile.rss.RssPagingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Rows stored and read through the table that DbTableHelper creates from its TableDefinition. */
@RunWith(RobolectricTestRunner.class)
public class RssActionHistoryDaoTest {

    private static RssActionHistory history(long id, String uuid, String owner, int action) {
        RssActionHistory h = new RssActionHistory();
        h.setId(id);
        h.setUuid(uuid);
        h.setOwner(owner);
        h.setAction(action);
        h.setType(2);
        return h;
    }

    @Test
    public void storesReadsAndDeletesByOwner() {
        RssActionHistoryDao dao = RssActionHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(dao.insert(history(1, "u1", "ann", 1)));
        assertTrue(dao.insert(history(2, "u2", "bob", 1)));

        List<RssActionHistory> anns = dao.listByOwner("ann");
        assertEquals(1, anns.size());
        assertEquals("u1", anns.get(0).getUuid());
        assertEquals(2, anns.get(0).getType());
        assertTrue(dao.exists("u1", "ann", 1));
        assertFalse(dao.exists("u1", "ann", 2));

        // id is the primary key: a second row with the same id is refused
        assertFalse(dao.insert(history(1, "u3", "ann", 1)));

        assertTrue(dao.delete("u1", "ann", 1));
        assertTrue(dao.listByOwner("ann").isEmpty());
    }

    /** An install whose cache is at its first version, updated to this one, still saves and reads the user's settings. */
    @Test
    public void userSettingsWorkAfterAnUpdateFromTheFirstVersion() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase(RssCacheSchema.DB_NAME, 0, null);
        DbTableHelper.createTable(old, new RssCacheSchema.RssActionHistoryTable(), null);
        DbTableHelper.createTable(old, new RssCacheSchema.RssUserSettingTable(), null);
        old.setVersion(1);
        old.close();
        // The app starts anew on that database; the process-wide ones of earlier tests are put back after.
        RssCacheManager manager = ReflectionHelpers.getStaticField(RssCacheManager.class, "instance");
        UserSettingDao settings = ReflectionHelpers.getStaticField(UserSettingDao.class, "instance");
        ReflectionHelpers.setStaticField(RssCacheManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UserSettingDao.class, "instance", null);
        try {
            UserSettingDao dao = UserSettingDao.getInstance(app);
            RssPagingInfo wifiOnly = new RssPagingInfo();
            wifiOnly.setPageToken("ann");
            wifiOnly.setTotalCount(1);
            assertTrue(dao.save(wifiOnly));
            assertEquals(1, dao.findByUsername("ann").getTotalCount());
        } finally {
            ReflectionHelpers.setStaticField(RssCacheManager.class, "instance", manager);
            ReflectionHelpers.setStaticField(UserSettingDao.class, "instance", settings);
        }
    }
}
