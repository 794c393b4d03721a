package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Wraps the "chatlist" table. open() must run before any other method, because the database field
 * is only set there.
 */
public class ChatOperations {

	// Database fields
	private SQLiteDatabase database;
	private DataBaseWrapper dbHelper;
	/**
	 * Order matters: parseChat reads these columns by index 0 to 7, so reordering this array
	 * shifts every field it fills.
	 */
	private String[] CHATLIST_COLUMNS = { "_id", "_name", "_count", "_unread", "_sex", "_age", "_photo", "_time"};

	public ChatOperations(Context context) {
		dbHelper = new DataBaseWrapper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void deleteall() {
		database.delete("chatlist", null, null);	
	}
	
	public void close() 
	{
		dbHelper.close();
	}

	/**
	 * Resets both counters to 0 and stamps _time with the current time, which moves the row to the
	 * top of getAllChats. If no row has this id, nothing changes.
	 */
	public void updatereadcnt(String targetid) {
		String selectQuery = "SELECT * FROM chatlist WHERE _id == ?  ";
		database.rawQuery(selectQuery, new String[] { targetid }).close();

		ContentValues values = new ContentValues();
		values.put("_count", 0);
		values.put("_unread", 0);
		// Stored in seconds, not milliseconds. For example, 1234567890123 ms becomes 1234567890.
		values.put("_time", System.currentTimeMillis()/1000);		
		database.update("chatlist", values, "_id=?", new String[] { targetid });
	}

	/**
	 * Insert-or-update keyed on _id. A new row starts with _count and _unread at 1. An existing
	 * row gets both incremented, and its name, sex, age and photo are overwritten with the
	 * arguments.
	 */
	public void addChat(String targetid, String name, String sex, String age, String photo) 
	{
		ContentValues values = new ContentValues();
		values.put("_id", targetid);
		values.put("_name" , name );
		values.put("_count" , 1 );
		values.put("_unread", 1 );
		values.put("_sex" , sex);
		values.put("_age" , age);
		values.put("_photo" , photo);
		values.put("_time", System.currentTimeMillis()/1000);		

		// 업데이트.
		String selectQuery = "SELECT * FROM chatlist WHERE _id == ?";
		Cursor c = database.rawQuery(selectQuery, new String[] { targetid });

		// 없으면 신규추가
		if(!c.moveToFirst() )
			database.insert("chatlist", null, values);
		// 있으면 업데이트
		else
		{
			// With SELECT *, index 2 is _count and index 3 is _unread, so the table's own column
			// order must match. For example, a stored 4 and 2 become 5 and 3.
			int msgcnt = c.getInt(2);	msgcnt++;
			int unread = c.getInt(3);	unread++;
			values.put("_count", msgcnt);
			values.put("_unread", unread);
			values.put("_time", System.currentTimeMillis()/1000);		
			database.update("chatlist", values, "_id=?", new String[] { targetid });
		}		
		c.close();
	}

	public void deleteChat(Chatlist chat) 
	{
		String id = chat.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("chatlist", "_id =?", new String[]{id});
	}

	/**
	 * Returns rows newest first by _time. An empty table yields an empty list, because isAfterLast
	 * is true on an empty cursor.
	 */
	public ArrayList<Chatlist> getAllChats() 
	{
		ArrayList<Chatlist> chats = new ArrayList<Chatlist>();

		String orderBy = "_time DESC";
		Cursor cursor = database.query("chatlist", 
				CHATLIST_COLUMNS, 
				null, null
				, null, null, orderBy);		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) 
		{
			Chatlist chat = parseChat(cursor);
			chats.add(chat);
			cursor.moveToNext();
		}
		
		cursor.close();

		return chats;
	}

	/**
	 * Indexes follow CHATLIST_COLUMNS. _time comes back as the text form of the stored
	 * seconds.
	 */
	private Chatlist parseChat(Cursor cursor) 
	{
		Chatlist chat = new Chatlist();
		chat.setId(cursor.getString(0));
		chat.setName(cursor.getString(1));
		chat.setcount(cursor.getInt(2));
		chat.setunread(cursor.getInt(3));
		chat.sex = cursor.getString(4);
		chat.age = cursor.getString(5);
		chat.photo = cursor.getString(6);
		chat.settime(cursor.getString(7));
		return chat;
	}
}
