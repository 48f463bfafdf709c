/*
 * Checks two storage rules: the content provider returns the uiid it wrote when asked with the
 * app's own package, and the application-list DAO finds rows by application id, updates the row by
 * bundle id and closes every cursor it opens. A recording cursor factory lets the test count and
 * inspect those cursors.
 */
package jp.co.obmelin.game.selection.conserved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.obmelin.game.selection.SelectionTestSupport;
import jp.co.obmelin.game.selection.conserved.database.ApplicaionListDBHelper;
import jp.co.obmelin.game.selection.conserved.database.ApplicaitonListDao;
import jp.co.obmelin.game.selection.conserved.provider.ContentProviderWrapper;
import jp.co.obmelin.game.selection.entity.ApplicationListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest extends SelectionTestSupport {

	@Test
	public void providerGivesTheStoredUiidByPackage() throws Exception {
		ContentProviderWrapper provider = new ContentProviderWrapper();
		provider.writeUiid(activity, "u-store");
		assertEquals("u-store", provider.getUIID(activity, activity.getPackageName()));
	}

	@Test
	public void applicationListLookupsCloseTheirCursorsAndUpdateMatchesTheBundleId() {
		List<Cursor> cursors = new ArrayList<>();
		// The factory builds an ordinary SQLiteCursor but keeps it, so the test sees every cursor
		// the DAO asks for.
		ApplicaionListDBHelper helper = new ApplicaionListDBHelper(activity, (db, driver, table, query) -> {
			Cursor cursor = new SQLiteCursor(driver, table, query);
			cursors.add(cursor);
			return cursor;
		}, 1);
		ApplicaitonListDao dao = new ApplicaitonListDao(helper.getWritableDatabase());
		ApplicationListEntity race = new ApplicationListEntity();
		race.setBundleId("jp.co.obmelin.game.race");
		race.setApplicationId("1004");
		dao.insert(race);

		assertEquals("jp.co.obmelin.game.race", dao.findByApplicaitonId(1004).getBundleId());
		try {
			dao.findById(1004);
			fail("no bundle id is 1004");
		} catch (RuntimeException expected) {
		}
		race.setApplicationId("1010");
		// One changed row is expected even though the application id was just changed to 1010,
		// because the row is matched by bundle id.
		assertEquals(1, dao.update(race, 0));
		assertEquals("1010", dao.findAll().get(0).getApplicationId());
		// Three reads ran above, the failing findById among them, and exactly three cursors are
		// expected, each closed even when its read threw.
		assertEquals(3, cursors.size());
		for (Cursor cursor : cursors) {
			assertTrue(cursor.isClosed());
		}
		helper.close();
	}
}
