package com.drarorel.usercenter.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.models.BaseListModel;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** The hospital picker walks province, city and hospital from the dictionary service. */
@RunWith(RobolectricTestRunner.class)
public class HospitalAndCollegeListDialogTest {

    /** A dictionary record as the stand-in's stores hold it. */
    public static JsonObject record(int id, String name, String parentField, int parent) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", name);
        r.addProperty(parentField, parent);
        return r;
    }

    private static void pick(ListView list, String name) throws Exception {
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0
                || !name.equals(((BaseListModel) list.getAdapter().getItem(0)).getName())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(name, ((BaseListModel) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 0, 0);
    }

    @Test
    public void provinceThenCityThenHospitalIsHandedToTheCallback() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        Map<String, JsonObject> areas = server.store("areas");
        areas.put("11", record(11, "Hebei", "parentAreaId", 0));
        areas.put("1101", record(1101, "Shijiazhuang", "parentAreaId", 11));
        server.<JsonObject>store("hospitals-dict").put("7", record(7, "City Hospital No. 1", "areaId", 1101));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        HospitalAndCollegeListDialog dialog = new HospitalAndCollegeListDialog(screen, "", HospitalAndCollegeListDialog.TYPE_HOSPITAL);
        dialog.setOnItemSelectedListener(item -> chosen.add(item.getId() + " " + item.getName()));
        dialog.show();
        ListView list = dialog.findViewById(R.id.user_center_select_hospital_listview);

        pick(list, "Hebei");
        pick(list, "Shijiazhuang");
        pick(list, "City Hospital No. 1");

        assertEquals("[7 City Hospital No. 1]", chosen.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backFromAProvinceWithoutCitiesShowsTheProvincesAgain() throws Exception {
        UserCenterStandIn.get().<JsonObject>store("areas").put("12", record(12, "Tianjin", "parentAreaId", 0));
        HospitalAndCollegeListDialog dialog = new HospitalAndCollegeListDialog(
                Robolectric.buildActivity(Activity.class).setup().get(), "", HospitalAndCollegeListDialog.TYPE_HOSPITAL);
        dialog.show();
        ListView list = dialog.findViewById(R.id.user_center_select_hospital_listview);
        pick(list, "Tianjin");
        for (int i = 0; i < 500 && list.getAdapter().getCount() != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        dialog.findViewById(R.id.user_center_select_hospital_dialog_back).performClick();

        assertEquals("Tianjin", ((BaseListModel) list.getAdapter().getItem(0)).getName());
    }
}
