#!/usr/bin/env python3
"""Writes src/main/res/raw/userinfo_db.zip, the local user database of com.TeldeRex.

InitDataDBSourse unpacks this archive into databases/: userInfo.db (SQLite) and config.xml (its
version record, read against UserManageConstantData.UserDBVersion). The tables and columns are the
ones the hospital/college pickers, the email suggestions and the specialty/title/degree drop-downs
read (DialogWidget.*, Util.UserManagerUtil); the rows are a small sample. Run: python3 src/build/userinfo_db.py
"""
import os
import sqlite3
import tempfile
import zipfile

SCHEMA = """
CREATE TABLE province (_id INTEGER PRIMARY KEY, id INTEGER, provinceName TEXT);
CREATE TABLE city (_id INTEGER PRIMARY KEY, id INTEGER, cityName TEXT, provinceId INTEGER);
CREATE TABLE hospital (_id INTEGER PRIMARY KEY, hospitalId TEXT, hospitalName TEXT, tagName TEXT,
  OtherHospitalName TEXT, cityId INTEGER);
CREATE TABLE college (_id INTEGER PRIMARY KEY, collegeId TEXT, collegeName TEXT, OtherCollegeName TEXT,
  provinceId INTEGER);
CREATE TABLE emailsuffix (_id INTEGER PRIMARY KEY, emailsuffix TEXT);
CREATE TABLE mediacalspeciality (ID INTEGER PRIMARY KEY, TagName TEXT, ParentID INTEGER, Level INTEGER,
  OrderNo INTEGER);
CREATE TABLE Position (ID INTEGER PRIMARY KEY, TagName TEXT);
CREATE TABLE universityspeciality (ID INTEGER PRIMARY KEY, TagName TEXT);
CREATE TABLE degree (ID INTEGER PRIMARY KEY, TagName TEXT, OrderNo INTEGER);
"""

ROWS = {
    "province": [(1, 1, "Zhejiang"), (2, 2, "Jiangsu")],
    "city": [(11, 11, "Hangzhou", 1), (12, 12, "Ningbo", 1), (21, 21, "Nanjing", 2)],
    "hospital": [
        (101, "101", "Hangzhou First Hospital", "Hangzhou First Hospital", "Hangzhou First Hospital HZFH", 11),
        (102, "102", "Hangzhou Children's Hospital", "Hangzhou Children's Hospital", "Hangzhou Children's Hospital HZCH", 11),
        (103, "103", "Ningbo Central Hospital", "Ningbo Central Hospital", "Ningbo Central Hospital NBCH", 12),
        (104, "104", "Nanjing Drum Tower Hospital", "Nanjing Drum Tower Hospital", "Nanjing Drum Tower Hospital NJDT", 21),
    ],
    "college": [
        (201, "201", "Zhejiang Medical College", "Zhejiang Medical College ZJMC", 1),
        (202, "202", "Wenzhou Medical College", "Wenzhou Medical College WZMC", 1),
        (203, "203", "Nanjing Medical College", "Nanjing Medical College NJMC", 2),
    ],
    "emailsuffix": [(1, "@163.com"), (2, "@126.com"), (3, "@qq.com"), (4, "@gmail.com")],
    # ParentID 1532 is the top level (UserManagerUtil.getHospitalSpeciality); Level -2 has children
    "mediacalspeciality": [
        (1, "Internal Medicine", 1532, -2, 1), (2, "Surgery", 1532, 0, 2),
        (11, "Cardiology", 1, 0, 1), (12, "Nephrology", 1, 0, 2),
    ],
    "Position": [(1, "Resident"), (2, "Attending"), (3, "Chief Physician")],
    "universityspeciality": [(1, "Clinical Medicine"), (2, "Nursing"), (3, "Pharmacy")],
    "degree": [(1, "Bachelor", 1), (2, "Master", 2), (3, "Doctor", 3)],
}

CONFIG = """<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
<entry key="version">1</entry>
</properties>
"""


def main():
    top = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
    out = os.path.join(top, "src", "main", "res", "raw", "userinfo_db.zip")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        db_path = os.path.join(tmp, "userInfo.db")
        db = sqlite3.connect(db_path)
        db.executescript(SCHEMA)
        for table, rows in ROWS.items():
            marks = ",".join("?" * len(rows[0]))
            db.executemany("INSERT INTO %s VALUES (%s)" % (table, marks), rows)
        db.commit()
        db.execute("VACUUM")
        db.close()
        with open(db_path, "rb") as f:
            data = f.read()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for name, content in (("userInfo.db", data), ("config.xml", CONFIG.encode("utf-8"))):
            z.writestr(zipfile.ZipInfo(name, (2020, 1, 1, 0, 0, 0)), content, zipfile.ZIP_DEFLATED)
    print("wrote", out)


if __name__ == "__main__":
    main()
