/*
 * Reads and writes the msgs table through one writable database obtained from DataBaseWrapper.
 * open must be called before any query or insert, since database is null until then, and close
 * releases the helper. Each read turns cursor rows into Message objects through parseObject.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MessageOperations {

	// Database fields
	private SQLiteDatabase database;
	private DataBaseWrapper dbHelper;


	private String[] MSG_COLUMNS = {"_id", "_send", "_recv", "_content", "_time"};

	public MessageOperations(Context context) {
		dbHelper = new DataBaseWrapper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}



	public void deleteall() {

		database.delete("msgs", null, null);

	}




	/**
	 * Stamps the row with the current time in whole seconds, inserts it, then reads it back by the
	 * returned id, so the caller gets the stored values including the generated id; SQLite's
	 * insert returns -1 when the row is not written.
	 */
	public  Message addObject(String msg, String send, String recv) {


		ContentValues values = new ContentValues();
		values.put("_send", send);
		values.put("_recv", recv);
		values.put("_content", msg);

		values.put("_time", System.currentTimeMillis() / 1000);

		long msgId = database.insert("msgs", null, values);

		Cursor cursor = database.query("msgs", MSG_COLUMNS,"_id = " + msgId, null, null, null, null);

		cursor.moveToFirst();
		Message newMessage = parseObject(cursor);
		cursor.close();
		return newMessage;
	} 




	/**
	 * Removes every message in which the chat's id is sender or receiver, which clears the whole
	 * conversation with that user.
	 */
	public void deleteObject(Chatlist chat) {
		String id = chat.getId();
		System.out.println("Comment deleted with id: " + id);
		database.delete("msgs", "_send = ? OR _recv = ?", new String[] {id, id});
	}




	public ArrayList<Message> getAll() {


		ArrayList<Message> messages = new ArrayList<Message>();

		Cursor cursor = database.query("msgs", MSG_COLUMNS,
				null, null, null, null, null);

		cursor.moveToFirst();
		// An empty result leaves the cursor after the last row at once, so an empty list is
		// returned.
		while (!cursor.isAfterLast()) {
			Message message = parseObject(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return messages;
	} 



	/**
	 * Matches rows where recv appears as either sender or receiver, so one conversation includes
	 * both directions; no ORDER BY is given, so rows come back in whatever order SQLite returns
	 * them.
	 */
	public ArrayList<Message> getMSGS(String send, String recv) {


		ArrayList<Message> messages = new ArrayList<Message>();



		Cursor cursor = database.query("msgs", MSG_COLUMNS,
				"_send = ? OR _recv = ?", new String[] {recv , recv}, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Message message = parseObject(cursor);
			messages.add(message);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return messages;
	} 




	/**
	 * The column indexes follow the order of MSG_COLUMNS, so reordering that array
	 * breaks this mapping.
	 */
	private Message parseObject(Cursor cursor) {
		Message obj = new Message();
		obj.setId(cursor.getInt(0));
		obj.setsend(cursor.getString(1));
		obj.setrecv(cursor.getString(2));
		obj.setcontent(cursor.getString(3));
		obj.settime(cursor.getString(4));

		return obj;

	} 

}
