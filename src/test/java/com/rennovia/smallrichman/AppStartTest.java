/*
 * Robolectric tests of app start: the application fetches the backend's config and stores it in
 * shared preferences, and an older database file gains the vehicleId column when the app opens it.
 * The TestSupport backend starts once for the whole class.
 */
package com.rennovia.smallrichman;

import android.content.SharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startBackend() {
        TestSupport.backend();
    }

    /** MyApplication starts and AppConfigManager stores the backend's config in "share_data". */
    @Test
    public void applicationFetchesAndStoresTheConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Waits, with a limit of 5000, for the saved flag, so the stored values are checked only
        // after they are written.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.sp().getBoolean("app_has_save", false), 5000));
        SharedPreferences sp = TestSupport.sp();
        java.util.Map<?, ?> app = (java.util.Map<?, ?>) com.rennovia.smallrichman.host.backend.Backend.data("config.json").get("app");
        assertEquals(app.get("servicePhone"), sp.getString("app_servicePhone", null));
        // The agreement URL must start with the app's base URL, not merely be present.
        assertTrue(sp.getString("app_registerAgreementUrl", "").startsWith(com.rennovia.smallrichman.constant.CZApi.BASE_URL));
        assertTrue(sp.getString("app_appShareUrl", "").length() > 0);
    }

    /** A database that version 1 left, without the vehicleId column, gets it when the app opens the database. */
    @Test
    public void version1DatabaseIsUpgraded() throws Exception {
        // Closes the app's open database so that its file can be replaced.
        org.xutils.x.getDb(MyApplication.getDaoConfig()).close();
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("xcz_db");
        file.getParentFile().mkdirs();
        file.delete();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE CarInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, cityName TEXT, plateNo TEXT, "
                + "engineNo TEXT, chassisNo TEXT, province TEXT)");
        // Marks the file as version 1, so the app's next open sees an older database.
        old.setVersion(1);
        old.close();

        // Saving and reading back a vehicleId goes through the app's own database opening, so it
        // succeeds only if the column was added.
        com.rennovia.smallrichman.db.CarInfoDao.savaDataVehicleId("上海市", "上海市", "沪A12345", "LSV0001", "E01", "V1");
        assertEquals("V1", com.rennovia.smallrichman.db.CarInfoDao.getData().get(0).getVehicleId());
    }
}
