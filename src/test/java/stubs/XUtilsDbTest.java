package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.renvanix.entity.CYSDialogData;
import com.renvanix.param.YsTransportLoadInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XUtilsDbTest {

    private DbUtils db;

    @Before
    public void setUp() {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("test.db");
        db = DbUtils.create(config);
    }

    private CYSDialogData offer(String message, long receiveTime) throws Exception {
        CYSDialogData data = new CYSDialogData();
        data.setMessage(message);
        data.setReceiveTime(receiveTime);
        db.save(data);
        return data;
    }

    // JpushReceiver saves an offer; CYSJiedanDialog finds it by id and deletes it.
    @Test
    public void savedOfferIsFoundByIdAndDeleted() throws Exception {
        offer("other", 1L);
        CYSDialogData saved = offer("{\"data\":{}}", 2L);
        assertTrue(saved.getId() > 0);
        Selector byId = Selector.from(CYSDialogData.class).where("id", "=", saved.getId());
        CYSDialogData found = db.findFirst(byId);
        assertEquals("{\"data\":{}}", found.getMessage());
        assertEquals(2L, found.getReceiveTime());
        db.delete(found);
        assertNull(db.findFirst(byId));
        assertEquals(1, db.findAll(Selector.from(CYSDialogData.class)).size());
    }

    // CYSMainActivity shows the oldest offer first: orderBy("receiveTime", false) is ascending.
    @Test
    public void orderByAscendingGivesOldestFirst() throws Exception {
        offer("new", 300L);
        offer("old", 100L);
        CYSDialogData first = db.findFirst(Selector.from(CYSDialogData.class).orderBy("receiveTime", false));
        assertEquals("old", first.getMessage());
    }

    // ZhuangcheActivity keeps one draft per task: a draft found by taskId and saved again is updated, not doubled.
    @Test
    public void saveOrUpdateUpdatesTheDraftFoundByTaskId() throws Exception {
        YsTransportLoadInfo draft = new YsTransportLoadInfo();
        draft.setTaskId("T1");
        draft.setLoadWeight("10");
        db.saveOrUpdate(draft);
        Selector byTask = Selector.from(YsTransportLoadInfo.class).where("taskId", "=", "T1");
        YsTransportLoadInfo found = db.findFirst(byTask);
        found.setLoadWeight("12");
        db.saveOrUpdate(found);
        assertEquals(1, db.findAll(byTask).size());
        assertEquals("12", ((YsTransportLoadInfo) db.findFirst(byTask)).getLoadWeight());
    }
}
