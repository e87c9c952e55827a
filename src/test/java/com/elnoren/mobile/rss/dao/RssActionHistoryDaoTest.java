package com.elnoren.mobile.rss.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.rss.RssActionHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
