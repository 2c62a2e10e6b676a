/*
 * Looks up registration reference data: email suffixes from an asset file, and provinces, cities,
 * hospitals, medical colleges and the TagName/ID parameter tables (specialities, positions,
 * degrees) from the SQLite database opened through InitDataDBSourse. Methods that return a Cursor
 * run on a database the caller supplies and leave the cursor open for the caller to read and
 * close. Methods that return a value object close their cursor before returning. Methods that open
 * their own InitDataDBSourse close it before returning, except getCursorAdpter, which hands the
 * opened database to the adapter. Keyword searches by province or city first resolve the name to a
 * value object, then filter hospital or college rows by its id.
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.AlvaTor.Util.IOUtil.FileHelper;
import com.AlvaTor.exception.WelvezaError;
import com.TeldeRex.OrmSqlite.CityVO;
import com.TeldeRex.OrmSqlite.InitDataDBSourse;
import com.TeldeRex.OrmSqlite.ProvinceVO;
import com.TeldeRex.R;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户信息处理类
 */

public class UserManagerUtil {
    /**
     * Shared instance, created lazily by getInstance; the class has no other fields, so instances
     * made with the public constructor behave the same.
     */
    private static UserManagerUtil umu = null;

    public UserManagerUtil() {
    }

    /**
     * Returns the shared instance, creating it on the first call and reusing it afterwards.
     */
    public static UserManagerUtil getInstance() {
        if (umu == null) {
            umu = new UserManagerUtil();
        }
        return umu;
    }

    /**
     * 适配器数据源
     * 
     * @param mcontext
     * @param type
     * @return
     */
    public SpinnerListCursorAdpter getCursorAdpter(Context mcontext, int type) {
        // The source is opened here and not closed, because its database is passed to the adapter
        // together with type for the adapter's own use.
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        SQLiteDatabase database = dbsource.open().getmDb();
        SpinnerListCursorAdpter adpter = new SpinnerListCursorAdpter(mcontext, null, 1, database, type);
        return adpter;
    }

    /**
     * 获取EmailSuffix数据源
     * 
     * @param constraint
     * @param database
     * @return
     */
    public Cursor SelectEmailSuffixByChar(CharSequence constraint, SQLiteDatabase database) {
        // The _id column is kept in the projection, which Android's CursorAdapter needs when a
        // cursor backs one.
        String[] columns = new String[] { "_id", "emailsuffix" };
        Cursor cursor = null;
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty constraint runs no query and returns null, so callers must handle a null
        // cursor.
        if (constraint != null && constraint.length() != 0) {
            // Without an @ in the constraint, the selection stays null and every emailsuffix row
            // is returned.
            if (constraint.toString().contains("@")) {
                // Keeps the text from the first @ onward; for example "tom@gm" gives "@gm", which
                // matches any suffix containing "@gm" through the pattern "%@gm%".
                String constr = constraint.toString().substring(constraint.toString().indexOf("@"));
                selection = "emailsuffix like ?";
                selectionArgs = new String[] { "%" + constr + "%" };
            }
            // For any non-null database the instanceof test holds, so the call goes through
            // SQLiteInstrumentation.query with the same arguments; every later query in this class
            // uses the same test.
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query("emailsuffix", columns, selection, selectionArgs, null, null, null);
            } else {
                cursor = SQLiteInstrumentation.query(database, "emailsuffix", columns, selection, selectionArgs,
                        null, null, null);
            }
        }
        return cursor;
    }

    /**
     * 获取邮箱后缀
     * 
     * @param mcontext
     * @param fileName
     * @return
     */
    public String[] getemailSuffixs(Context mcontext, String fileName) {
        // Reads the named asset file as text and parses it with emailSuffix; the content must be
        // non-null, because emailSuffix calls replaceAll on it.
        String emailSuffixContent = FileHelper.getInstance().getAssetFileContent(mcontext, fileName);
        return emailSuffix(emailSuffixContent);
    }

    private String[] emailSuffix(String emailSuffixContent) {
        String str = emailSuffixContent.replaceAll("<.+?>|\\s*", "");
        String[] chars = (str.startsWith("@") ? str.substring(1) : str).split("@");
        for (int i = 0; i < chars.length; i++) {
            // Puts back the @ that the split removed, giving "@a.com" and "@b.org".
            chars[i] = "@" + chars[i];
        }
        return chars;
    }

    /**
     * 根据医院名称获取医院id
     * 
     * @param mcontext
     * @param hospitalName
     * @return
     */
    @Deprecated
    public String getHospitalIdByHospitalName(Context mcontext, String hospitalName) {
        // Stays null when no hospital has that name; when several rows match, the loop keeps the
        // last one read.
        String hospitalId = null;
        String sql = "select hospitalId from hospital where hospitalName =?";
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        SQLiteDatabase database = dbsource.getmDb();
        String[] ss = new String[] { hospitalName };
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql, ss);
        } else {
            cursor = SQLiteInstrumentation.rawQuery(database, sql, ss);
        }

        while (cursor.moveToNext()) {
            hospitalId = cursor.getString(0);
        }
        // The cursor is closed before the source so that nothing reads from a closed database.
        cursor.close();
        dbsource.close();
        return hospitalId;
    }

    /**
     * 根据medical College名称获取collegeId
     * 
     * @param mcontext
     * @param collegeName
     * @return
     */
    @Deprecated
    public String getCollegeIdByCollegeName(Context mcontext, String collegeName) {
        // Stays null when no college has that name; when several rows match, the last one read
        // wins.
        String collegeId = null;
        String sql = "select collegeId from college where collegeName =?";
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        SQLiteDatabase database = dbsource.getmDb();
        String[] ss = new String[] { collegeName };
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql, ss);
        } else {
            cursor = SQLiteInstrumentation.rawQuery(database, sql, ss);
        }

        while (cursor.moveToNext()) {
            collegeId = cursor.getString(0);
        }
        cursor.close();
        dbsource.close();
        return collegeId;
    }

    /**
     * 根据OtherHospitalName查找医院数据（查询输入的关键字为联想内容）
     * currentState：2：显示该省对应的医院名称，3：显示所在城市对应的所有医院名称，1或其他：显示所有医院名称
     * paramName为省名或城市名
     * 
     * @param constraint
     * @param currentState
     * @param paramName
     * @param database
     * @return
     */
    public Cursor SelectNewHospticalByChar(CharSequence constraint, int currentState, String paramName, SQLiteDatabase database) {
        // A null constraint returns null without running a query; an empty constraint becomes
        // "%%", which matches every non-null OtherHospitalName.
        Cursor cursor = null;
        if (constraint != null) {
            String sql;
            switch (currentState) {
            case 2:
                // States 2 and 3 need a province or city name. An empty name throws
                // WelvezaError before any query runs.
                if (TextUtils.isEmpty(paramName)) {
                    throw new WelvezaError("参数名不能为空");
                }
                // An unknown province name still yields a ProvinceVO (the lookup never returns
                // null), and its unset id is then used as the filter.
                ProvinceVO province = SelectProvinceVOByProvinceName(paramName, database);
                // Restricts to hospitals whose cityId belongs to a city of the province. Grouping
                // by hospitalName with count>=1 keeps every name but only one row per distinct
                // name; SQLite takes that row's _id and cityId from one member of the group, and
                // groups are ordered by that _id.
                sql = "select _id,hospitalName,cityId from hospital where OtherHospitalName like ? and cityId in (select c._id from  city c where c.provinceId = ? ) group by hospitalName having  count(hospitalName)>=1 order by  _id";
                // For example, constraint "ren" with province id 5 binds "%ren%" and "5".
                String provinceArgs[] = new String[] { "%" + constraint.toString() + "%", String.valueOf(province.getId()) };
                if (!(database instanceof SQLiteDatabase)) {
                    cursor = database.rawQuery(sql, provinceArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(database, sql, provinceArgs);
                }
                break;
            case 3:
                if (TextUtils.isEmpty(paramName)) {
                    throw new WelvezaError("参数名不能为空");
                }
                // Same pattern as state 2, except the city's own id is matched directly against
                // cityId; an unknown city name yields an unfilled CityVO.
                CityVO city = SelectCityVOByCityName(paramName, database);
                sql = "select _id,hospitalName,cityId from hospital where OtherHospitalName like ? and cityId =? group by hospitalName having  count(hospitalName)>=1 order by  _id";
                String[] cityArgs = new String[] { "%" + constraint.toString() + "%", String.valueOf(city.getId()) };
                if (!(database instanceof SQLiteDatabase)) {
                    cursor = database.rawQuery(sql, cityArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(database, sql, cityArgs);
                }
                break;
            // State 1 and every unlisted state search all hospitals by OtherHospitalName with no
            // location filter.
            case 1:
            default:
                sql = "select _id,hospitalName,cityId from hospital where OtherHospitalName like ? group by hospitalName having  count(hospitalName)>=1 order by  _id";
                String[] nameArgs = new String[] { "%" + constraint.toString() + "%" };
                if (!(database instanceof SQLiteDatabase)) {
                    cursor = database.rawQuery(sql, nameArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(database, sql, nameArgs);
                }
                break;
            }
        }
        return cursor;
    }

    /**
     * 根据cityId获取hospital去重列表
     * 
     * @param cityId
     * @param database
     * @return
     */

    public Cursor SelectHospticalByCityId(int cityId, SQLiteDatabase database) {
        // Lists one row per distinct hospitalName in the city, ordered by _id; the cursor stays
        // open for the caller.
        String sql = "select _id,hospitalName ,cityId from hospital where cityId =? group by hospitalName having  count(hospitalName)>=1 order by  _id";
        String[] ss = new String[] { String.valueOf(cityId) };
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql, ss);
        } else {
            cursor = SQLiteInstrumentation.rawQuery(database, sql, ss);
        }
        return cursor;
    }

    /**
     * 查询所有省份
     * 
     * @param database
     * @return
     */
    public Cursor SelectAllProvince(SQLiteDatabase database) {
        // Returns every province without ordering; the caller owns and must close the cursor.
        String[] columns = new String[] { "_id", "provinceName" };
        if (!(database instanceof SQLiteDatabase)) {
            return database.query("province", columns, null, null, null, null, null);
        } else {
            return SQLiteInstrumentation.query(database, "province", columns, null, null, null, null, null);
        }
    }

    /**
     * 根据市名获取省份
     * 
     * @param cityName
     * @param database
     * @return
     */
    public ProvinceVO SelectProvinceIdByCityName(String cityName, SQLiteDatabase database) {
        String[] columns = new String[] { "_id", "provinceName" };
        // The scalar subquery yields the provinceId of the first matching city if several match.
        // Because cityName has no added wildcards, LIKE compares it as an exact name, ignoring
        // case for ASCII letters, and any % or _ inside it acts as a wildcard.
        String selection = "_id = (select provinceId from city where cityName  like ?)";
        String[] selectionArgs = new String[] { cityName };

        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("province", columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, "province", columns, selection, selectionArgs, null, null, null);
        }
        // When nothing matches, an unfilled ProvinceVO is returned, never null, so callers cannot
        // detect a miss through a null check.
        ProvinceVO province = new ProvinceVO();
        if (cursor.moveToNext()) {
            province.setId(cursor.getInt(0));
            province.setProvinceName(cursor.getString(1));
        }
        cursor.close();
        return province;
    }

    /**
     * 根据省名 获取省份
     * 
     * @param provinceName
     * @param database
     * @return
     */
    public ProvinceVO SelectProvinceVOByProvinceName(String provinceName, SQLiteDatabase database) {
        String[] columns = new String[] { "_id", "provinceName" };
        // Exact, case-sensitive equality, unlike the LIKE comparison in
        // SelectProvinceIdByCityName.
        String selection = "provinceName = ?";
        String[] selectionArgs = new String[] { provinceName };
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("province", columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, "province", columns, selection, selectionArgs, null, null, null);
        }
        ProvinceVO province = new ProvinceVO();
        if (cursor.moveToNext()) {
            province.setId(cursor.getInt(0));
            province.setProvinceName(cursor.getString(1));
        }
        cursor.close();
        return province;
    }

    /**
     * 根据省份id进行查找 以城市名称为值显示列表
     * 
     * @param provinceId
     * @param database
     * @return
     */
    public Cursor SelectCityByProvinceId(int provinceId, SQLiteDatabase database) {
        String[] columns = new String[] { "_id", "cityName", "provinceId" };
        // provinceId is an int concatenated into the clause, so no argument binding is used; for
        // example, 12 gives "provinceId = 12". The cursor is left open for the caller.
        String selection = "provinceId = " + provinceId;
        if (!(database instanceof SQLiteDatabase)) {
            return database.query("city", columns, selection, null, null, null, null);
        } else {
            return SQLiteInstrumentation.query(database, "city", columns, selection, null, null, null, null);
        }
    }

    /**
     * 根据城市名称获取CityVO
     * 
     * @param cityName
     * @param database
     * @return
     */
    public CityVO SelectCityVOByCityName(String cityName, SQLiteDatabase database) {
        String[] columns = new String[] { "_id", "cityName", "provinceId" };
        String selection = "cityName = ?";
        String[] selectionArgs = new String[] { cityName };
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("city", columns, selection, selectionArgs, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, "city", columns, selection, selectionArgs, null, null, null);
        }
        // An unmatched name returns an unfilled CityVO; only the first matching row is copied.
        CityVO city = new CityVO();
        if (cursor.moveToNext()) {
            city.setId(cursor.getInt(0));
            city.setCityName(cursor.getString(1));
            city.setProvinceId(cursor.getInt(2));
        }
        cursor.close();
        return city;
    }

    /**
     * 根据cityId 获取CityVO
     * 
     * @param cityId
     * @param database
     * @return
     */
    public CityVO SelectCityByCityId(int cityId, SQLiteDatabase database) {
        String[] columns = new String[] { "_id", "cityName", "provinceId" };
        // Like SelectCityByProvinceId, the int id is concatenated directly; for example, 40 gives
        // "_id = 40".
        String selection = "_id = " + cityId;
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("city", columns, selection, null, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, "city", columns, selection, null, null, null, null);
        }
        CityVO city = new CityVO();
        if (cursor.moveToNext()) {
            city.setId(cursor.getInt(0));
            city.setCityName(cursor.getString(1));
            city.setProvinceId(cursor.getInt(2));
        }
        cursor.close();
        return city;
    }

    /**
     * 根据OtherCollegeName查找医学院数据（查询输入的关键字）
     * currentState：4：显示该省对应的医学院，1或其他：显示所有医学院；paramName为省名
     * 
     * @param constraint
     * @param currentState
     * @param paramName
     * @param database
     * @return
     */
    public Cursor SelectMedicalCollegeByChar(CharSequence constraint, int currentState, String paramName, SQLiteDatabase database) {
        // A null constraint returns null. Only state 4 filters by province, and it matches the
        // college's own provinceId column instead of going through the city table as the hospital
        // search does.
        Cursor cursor = null;
        if (constraint != null) {
            String sql;
            switch (currentState) {
            case 4:
                // State 4 needs a province name; a null or empty paramName throws WelvezaError
                // before any query runs.
                if (TextUtils.isEmpty(paramName)) {
                    throw new WelvezaError("参数名不能为空");
                }
                // An unknown province yields an unfilled ProvinceVO whose id is still bound as the
                // filter.
                ProvinceVO province = SelectProvinceVOByProvinceName(paramName, database);
                // Groups by collegeName so each distinct name appears once, ordered by the _id
                // that SQLite takes from one row of each group.
                sql = "select _id,collegeName,provinceId from college where OtherCollegeName like ? and provinceId =? group by collegeName having  count(collegeName)>=1 order by  _id";
                String[] provinceArgs = new String[] { "%" + constraint.toString() + "%", String.valueOf(province.getId()) };
                if (!(database instanceof SQLiteDatabase)) {
                    cursor = database.rawQuery(sql, provinceArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(database, sql, provinceArgs);
                }
                break;
            case 1:
            default:
                // State 1 and all other values search every college by OtherCollegeName.
                sql = "select _id,collegeName,provinceId from college where OtherCollegeName like ? group by collegeName having  count(collegeName)>=1 order by  _id";
                String nameArgs[] = new String[] { "%" + constraint.toString() + "%" };
                if (!(database instanceof SQLiteDatabase)) {
                    cursor = database.rawQuery(sql, nameArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(database, sql, nameArgs);
                }
                break;
            }
        }
        return cursor;
    }

    /**
     * 根据provinceId 获取ProvinceVO
     * 
     * @param provinceId
     * @param database
     * @return
     */
    public ProvinceVO SelectProvinceByProvinceId(int provinceId, SQLiteDatabase database) {
        String[] columns = new String[] { "_id", "provinceName" };
        // The int id is concatenated into the clause; a missing row returns an unfilled
        // ProvinceVO, not null.
        String selection = "_id = " + provinceId;
        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("province", columns, selection, null, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query(database, "province", columns, selection, null, null, null, null);
        }
        ProvinceVO Province = new ProvinceVO();
        if (cursor.moveToNext()) {
            Province.setId(cursor.getInt(0));
            Province.setProvinceName(cursor.getString(1));
        }
        cursor.close();
        return Province;
    }

    /**
     * 根据provincId 进行查找 返回college列表
     * 
     * @param provinceId
     * @param database
     * @return
     */
    public Cursor SelectCollegeByProvinceId(int provinceId, SQLiteDatabase database) {
        // Lists one row per distinct collegeName in the province, ordered by _id; the caller must
        // close the cursor.
        String sql = "select _id,collegeName ,provinceId from college where provinceId = ? group by collegeName having  count(collegeName)>=1 order by  _id";
        Cursor cursor;
        String[] ss = new String[] { String.valueOf(provinceId) };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(sql, ss);
        } else {
            cursor = SQLiteInstrumentation.rawQuery(database, sql, ss);
        }
        return cursor;
    }

    /**
     * 查询医院科室下拉框内容
     * 
     * @param mcontext
     * @return
     */

    public Object[] getHospitalSpeciality(Context mcontext) {
        // Delegates with parentId 1532, the value for which the overload adds the top-level prompt
        // instead of the child prompt.
        Object[] objects = getHospitalSpeciality(mcontext, 1532);
        return objects;
    }

    /**
     * 查询指定父级下的医院科室下拉框内容
     * 
     * @param mcontext
     * @param parentId
     * @return
     */

    public Object[] getHospitalSpeciality(Context mcontext, int parentId) {
        List<String> specialityList = new ArrayList<String>();
        // Index 0 always holds a prompt string from resources, so real speciality names start at
        // index 1.
        if (parentId == 1532) {
            specialityList.add(mcontext.getString(R.string.UserManagerUtil_select_hospitalspeciality_chooser));
        } else {
            specialityList.add(mcontext.getString(R.string.UserManagerUtil_select_child_hospitalspeciality_chooser));
        }
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        // Selects rows whose ParentID equals parentId, embedded as a quoted literal (7 gives
        // ParentID='7'), ordered by OrderNo.
        Cursor cursor = dbsource.GetData("mediacalspeciality", new String[] { "TagName" },
                "ParentID='" + parentId + "'", null, null, null, "OrderNo");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                specialityList.add(cursor.getString(0));
            }
            cursor.close();
        }
        dbsource.close();
        // The result is at least the prompt, even when the cursor is null or no rows match.
        return specialityList.toArray();
    }

    /**
     * 根据名字查询科室ID
     * 
     * @param mcontext
     * @param tagName
     * @return
     */

    public int getHospitalSpecialityIdByName(Context mcontext, String tagName) {
        return getParamIdByName(mcontext, "mediacalspeciality", tagName);
    }

    /**
     * 根据ID查询科室名称
     * 
     * @param mcontext
     * @param ID
     * @return
     */

    public String getHospitalSpecialityNameByID(Context mcontext, int ID) {
        return getParamNameByID(mcontext, "mediacalspeciality", ID);
    }

    /**
     * 根据传入子级ID查询父级科室名称
     * 
     * @param mcontext
     * @param childID
     * @return
     */
    public String getParentHospitalName(Context mcontext, int childID) {
        // If no row has childID, parentId stays 0 and the name for ID 0 is looked up. That lookup
        // returns null when no such row exists.
        int parentId = 0;
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        // If several rows share childID, the last ParentID read is used.
        Cursor cursor = dbsource.GetData("mediacalspeciality", new String[] { "ParentID" }, "ID='"
                + childID + "'", null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                parentId = cursor.getInt(0);
            }
            cursor.close();
        }
        dbsource.close();
        // This lookup opens its own source, after the one above has been closed.
        return getHospitalSpecialityNameByID(mcontext, parentId);
    }

    /**
     * 根据传入子级ID查询父级ID
     * 
     * @param mcontext
     * @param childId
     * @return
     */
    public int getParentItem(Context mcontext, int childId) {
        // Returns 0 when the id has no row or the cursor is null; callers cannot tell this apart
        // from a stored ParentID of 0.
        int parentId = 0;
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        Cursor cursor = dbsource.GetData("mediacalspeciality", new String[] { "ParentID" }, "ID='"
                + childId + "'", null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                parentId = cursor.getInt(0);
            }
            cursor.close();
        }
        dbsource.close();
        return parentId;
    }

    /**
     * 根据传入的id查询该id是否为子项
     * 
     * @param mcontext
     * @param id
     * @return
     */
    public boolean isChildItem(Context mcontext, int id) {
        boolean isChild = false;
        // The id counts as a child when its parent's Level is -2, the same flag hasChildItem
        // checks on the item itself. For example, id 30 with ParentID 7, where row 7 has Level -2,
        // gives true. A missing row gives parent 0, and the result is true only if row 0 has Level
        // -2.
        int parentId = getParentItem(mcontext, id);
        // getParentItem has already opened and closed its own source, so only one source is open
        // at a time.
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        Cursor cursor = dbsource.GetData("mediacalspeciality", new String[] { "Level" }, "ID='"
                + parentId + "'", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int levelFlag = cursor.getInt(0);
                if (levelFlag == -2) {
                    isChild = true;
                }
            }
            cursor.close();
        }
        dbsource.close();
        return isChild;
    }

    /**
     * 根据传入的id查询该id是否为父项
     * 
     * @param mcontext
     * @param id
     * @return
     */
    public boolean hasChildItem(Context mcontext, int id) {
        // True only when the item's own Level is -2; a missing row, a null cursor or any other
        // Level gives false.
        boolean hasChild = false;
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        Cursor cursor = dbsource.GetData("mediacalspeciality", new String[] { "Level" }, "ID='"
                + id + "'", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int levelFlag = cursor.getInt(0);
                if (levelFlag == -2) {
                    hasChild = true;
                }
            }
            cursor.close();
        }
        dbsource.close();
        return hasChild;
    }

    /**
     * 查询用户职位下拉框内容
     * 
     * @param mcontext
     * @return
     */
    public Object[] getUserPosition(Context mcontext) {
        // Adds the prompt first, then every Position TagName in table order, because no ORDER BY
        // is passed.
        return getParamNames(mcontext, mcontext.getString(R.string.UserManagerUtil_select_doctor_chooser), "Position", null);
    }

    /**
     * 根据名字查询职位ID
     * 
     * @param mcontext
     * @param tagName
     * @return
     */
    public int getUserPositionId(Context mcontext, String tagName) {
        return getParamIdByName(mcontext, "Position", tagName);
    }

    /**
     * 根据ID查询职位名称
     * 
     * @param mcontext
     * @param ID
     * @return
     */
    public String getUserPositionByID(Context mcontext, int ID) {
        return getParamNameByID(mcontext, "Position", ID);
    }

    /**
     * 查询用户专业下拉框内容
     * 
     * @param mcontext
     * @return
     */
    public Object[] getUniversitySpeciality(Context mcontext) {
        return getParamNames(mcontext, mcontext.getString(R.string.UserManagerUtil_select_universityspeciality_chooser),
                "universityspeciality", null);
    }

    /**
     * 根据名字查询专业ID
     * 
     * @param mcontext
     * @param tagName
     * @return
     */
    public int getUniversitySpecialityIdByName(Context mcontext, String tagName) {
        return getParamIdByName(mcontext, "universityspeciality", tagName);
    }

    /**
     * 根据ID查询专业名称
     * 
     * @param mcontext
     * @param ID
     * @return
     */
    public String getUniversitySpecialityNameByID(Context mcontext, int ID) {
        return getParamNameByID(mcontext, "universityspeciality", ID);
    }

    /**
     * 查询用户学位下拉框内容
     * 
     * @param mcontext
     * @return
     */
    public Object[] getDegree(Context mcontext) {
        // Unlike positions and university specialities, degree names are sorted by OrderNo.
        return getParamNames(mcontext, mcontext.getString(R.string.UserManagerUtil_select_degree_chooser), "degree", "OrderNo ");
    }

    /**
     * 根据名字查询学位ID
     * 
     * @param mcontext
     * @param tagName
     * @return
     */
    public int getDegreeIdByName(Context mcontext, String tagName) {
        return getParamIdByName(mcontext, "degree", tagName);
    }

    /**
     * 根据ID查询学位名称
     * 
     * @param mcontext
     * @param ID
     * @return
     */
    public String getDegreeNameByID(Context mcontext, int ID) {
        return getParamNameByID(mcontext, "degree", ID);
    }

    /**
     * 根据表名查询表里面的全部TagName 返回一个Object[]
     * 
     * @param mcontext
     * @param referName 下拉框默认参照 如 请选择
     * @param tableName 表名
     * @param OrderBy 排序方式 可为null
     * @return
     */
    public Object[] getParamNames(Context mcontext, String referName, String tableName, String OrderBy) {
        List<String> list = new ArrayList<String>();
        // The referName prompt is always at index 0, so table names start at index 1; a null
        // OrderBy leaves the row order to SQLite.
        list.add(referName);
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        Cursor cursor = dbsource.GetData(tableName, new String[] { "TagName" }, null, null, null, null, OrderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        dbsource.close();
        return list.toArray();
    }

    /**
     * 根据id查询参数表的名称
     * 
     * @param mcontext
     * @param tableName
     * @param ID
     * @return
     */

    public String getParamNameByID(Context mcontext, String tableName, int ID) {
        String ParamName = null;
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        // The ID is embedded as a quoted literal (42 gives ID='42'). The result stays null when no
        // row matches; with duplicate IDs the last row read wins.
        Cursor cursor = dbsource.GetData(tableName, new String[] { "TagName" }, "ID='" + ID + "'", null, null,
                null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ParamName = cursor.getString(0);
            }
            cursor.close();
        }
        dbsource.close();
        return ParamName;
    }

    /**
     * 根据名字查询参数ID
     * 
     * @param mcontext
     * @param tableName
     * @param tagName
     * @return
     */

    public int getParamIdByName(Context mcontext, String tableName, String tagName) {
        // Returns 0 when nothing matches or the cursor is null; when names are duplicated, the
        // last id read is returned.
        int paramId = 0;
        InitDataDBSourse dbsource = new InitDataDBSourse(mcontext);
        dbsource.open();
        // The column is requested as "id" while the other lookups filter on "ID"; SQLite column
        // names are case-insensitive, so both refer to the same column.
        Cursor cursor = dbsource.GetData(tableName, new String[] { "id" }, "TagName='" + tagName + "'", null,
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paramId = cursor.getInt(0);
            }
            cursor.close();
        }
        dbsource.close();
        return paramId;
    }

    /**
     * 获取内容中过滤出EmailSuffix
     * 
     * @param content
     * @param input
     * @return
     */
    public List getContentFilterSuffixs(CharSequence content, String input) {
        // A null content returns an empty ArrayList. Otherwise the result comes from
        // Arrays.asList, which is fixed-size, so callers cannot add to or remove from it.
        List list = new ArrayList();
        if (content != null) {
            // Matches runs of CJK ideographs in U+4E00 to U+9FA5; input must be non-null, because
            // Pattern.matcher throws on null.
            Pattern cjkPattern = Pattern.compile("[\u4e00-\u9fa5]+");
            Pattern suffixPattern;
            // 输入内容中包含汉字
            if (!cjkPattern.matcher(input).find()) {
                suffixPattern = Pattern.compile("(\\b" + Pattern.quote(input) + "([\\w]*|[\u4e00-\u9fa5])(\\b))", Pattern.CASE_INSENSITIVE);
            } else {
                // This branch runs when input contains CJK characters. No leading boundary is
                // required, and the match extends over the CJK characters that follow, up to a
                // word boundary.
                suffixPattern = Pattern.compile(Pattern.quote(input) + "([\u4e00-\u9fa5]*)(\\b)", Pattern.CASE_INSENSITIVE);
            }
            Matcher m = suffixPattern.matcher(content);
            while (m.find()) {
                String mStr = m.group();
                // Keeps each distinct match once; contains is case-sensitive, so "Gmail" and
                // "gmail" are both kept.
                if (!list.contains(mStr)) {
                    list.add(mStr);
                }
            }
            Object[] objList = list.toArray();
            // Sorts in natural String order, which puts upper case first; for example, "Gmail"
            // sorts before "gmx".
            Arrays.sort(objList);
            list = Arrays.asList(objList);
        }
        return list;
    }
}
