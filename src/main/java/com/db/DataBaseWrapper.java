/*
 * Creates and versions the local chatbox.db SQLite file that the operations classes open. On first
 * open it creates two tables: chatlist, keyed by a text user id, and msgs, keyed by an
 * autoincrement integer, with sender, receiver and content text columns and a time column.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseWrapper extends SQLiteOpenHelper {
private static final String DATABASE_NAME = "chatbox.db";
private static final int DATABASE_VERSION = 1;
public static final String CHATLIST = "chatlist";
public static final String C_USER_ID = "_id";
public static final String C_USER_NAME = "_name";
public static final String C_COUNT = "_count";
public static final String C_UNREAD = "_unread";
public static final String C_SEX = "_sex";
public static final String C_PHOTO = "_photo";
public static final String C_AGE = "_age";
public static final String C_TIME = "_time";

/**
 * These msgs column names must match the literal names MessageOperations uses in its queries and
 * ContentValues.
 */
public static final String MSG = "msgs";
public static final String MSG_ID = "_id";
public static final String MSG_SEND = "_send";
public static final String MSG_RECV = "_recv";
public static final String MSG_PHOTO = "_photo";
public static final String MSG_CONTENT = "_content";
public static final String MSG_TIME = "_time";





/** Database creation sql statement */
private static final String DATABASE_CREATE="create table "
+CHATLIST+"("+ C_USER_ID +" text primary key, "
+ C_USER_NAME + " text not null,"
+ C_COUNT + " integer,"
+ C_UNREAD + " integer,"
+ C_SEX + " text,"
+ C_PHOTO + " text,"
+ C_AGE + " text not null,"
+C_TIME + " datetime DEFAULY CURRENT_TIMESTAMP"
+");";



private static final String DATABASE_CREATE2="create table "
+MSG+"("+ MSG_ID +" integer primary key autoincrement, "
+ MSG_SEND + " text not null,"
+ MSG_RECV + " text not null,"
+ MSG_CONTENT + " text not null,"
+MSG_TIME + " datetime DEFAULY CURRENT_TIMESTAMP"
+");";




public DataBaseWrapper(Context context) {
super(context, DATABASE_NAME , null, DATABASE_VERSION);
}

@Override
public void onCreate(SQLiteDatabase db) {
db.execSQL(DATABASE_CREATE);
db.execSQL(DATABASE_CREATE2);

}

/**
 * Any version change drops both tables and rebuilds them, so every stored chat and message is lost
 * whenever DATABASE_VERSION is raised.
 */
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Method is called during an upgrade of the database,
// e.g. if you increase the database version
db.execSQL("DROP TABLE IF EXISTS "+CHATLIST);
db.execSQL("DROP TABLE IF EXISTS "+MSG);
onCreate(db);
}

}
