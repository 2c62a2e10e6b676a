/*
 * Reads province, city and hospital rows from the local data source into value objects, or exposes
 * province rows as a cursor. Each list method opens its own InitDataDBSourse, queries one table
 * and closes the source before returning. SelectByChar instead leaves the source open and passes
 * the job of closing it to the cursor it returns.
 */
package com.TeldeRex.DialogWidget;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.TeldeRex.OrmSqlite.CityVO;
import com.TeldeRex.OrmSqlite.HospitalVO;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.OrmSqlite.ProvinceVO;

import java.util.ArrayList;
import java.util.List;

public class HospitalAndMedicineSchoolDAO {

	private static HospitalAndMedicineSchoolDAO hamsdao = null;

	public static HospitalAndMedicineSchoolDAO getInstance(Context context) {
		// Created lazily on the first call; later calls return the same instance.
		if (hamsdao == null) {
			hamsdao = new HospitalAndMedicineSchoolDAO();
		}
		return hamsdao;
	}

	public List<ProvinceVO> getProvinceList(Context mcontext) {
		List<ProvinceVO> list = new ArrayList<ProvinceVO>();

		InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
		dbsource.open();
		Cursor cursor = dbsource
				.GetData("province",
						new String[] { "id", "provinceName" }, null, null, null,
						null, null);
		// A null cursor yields an empty list, and the data source is still closed below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns are read by position in the order of the projection array: id first,
				// then name.
				int id = cursor.getInt(0);
				String provinceName = cursor.getString(1);
				ProvinceVO province = new ProvinceVO(id, provinceName);
				list.add(province);
			}
			cursor.close();
		}
		dbsource.close();
		return list;
	}

	public List<CityVO> getCityList(Context mcontext, int provinceId) {
		List<CityVO> list = new ArrayList<CityVO>();

		InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
		dbsource.open();
		Cursor cursor = dbsource
				.GetData("city",
						new String[] { "id", "cityName" }, "provinceId="
								+ provinceId, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String cityName = cursor.getString(1);
				CityVO city = new CityVO();
				city.setId(id);
				city.setCityName(cityName);
				list.add(city);
			}
			cursor.close();
		}
		dbsource.close();
		return list;
	}

	public List<HospitalVO> getHospitalList(Context mcontext, int cityId) {
		List<HospitalVO> list = new ArrayList<HospitalVO>();

		InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
		dbsource.open();
		Cursor cursor = dbsource
				.GetData("hospital",
						new String[] {
								"_id", "tagName" }, "cityId="
								+ cityId, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String hospitalName = cursor.getString(1);
				HospitalVO hospital = new HospitalVO(id, hospitalName);
				list.add(hospital);
			}
			cursor.close();
		}
		dbsource.close();
		return list;
	}

	public Cursor SelectByChar(Context context, CharSequence constraint) {
		final InitDataDBSourse dbsource = new InitDataDBSourse(context);
		dbsource.open();
		Cursor cursor = dbsource
				.GetData("province",
						new String[] {
								"id", "provinceName" }, null, null, null,
								null, null);
		// With no cursor there is nothing to take charge of the data source, so it is closed here.
		if (cursor == null) {
			dbsource.close();
			return null;
		}
		// Closing the returned cursor also closes the data source, so the caller must close it;
		// CursorAdapter.changeCursor does this for the cursor it replaces.
		return new CursorWrapper(cursor) {
			@Override
			public void close() {
				super.close();
				dbsource.close();
			}
		};
	}

}
