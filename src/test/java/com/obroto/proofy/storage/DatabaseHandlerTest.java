package com.obroto.proofy.storage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obroto.proofy.application.ProofyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private static int count(String table) {
		try (Cursor cursor = ProofyApp.db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	private static ImageData photo(int index) {
		ImageData data = new ImageData();
		data.imageFile = Integer.toString(index);
		data.index = index;
		return data;
	}

	@Test
	public void addPhotoStoresRowsAndDeleteItemRemovesThoseOfItsIndex() {
		DatabaseHandler db = ProofyApp.db;
		db.addPhoto(photo(1));
		db.addPhoto(photo(1));
		db.addPhoto(photo(2));
		assertEquals(3, count("images"));

		db.deleteItem(photo(1));
		assertEquals(1, count("images"));
		try (Cursor cursor = db.getReadableDatabase().rawQuery("SELECT [index], imageFile FROM images", null)) {
			cursor.moveToFirst();
			assertEquals(2, cursor.getInt(0));
			assertEquals("2", cursor.getString(1));
		}
	}

	@Test
	public void emptyTablesEmptiesBothTables() {
		DatabaseHandler db = ProofyApp.db;
		db.addPhoto(photo(1));
		SQLiteDatabase sql = db.getWritableDatabase();
		sql.execSQL("INSERT INTO users VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { "u1", "name", "p1", "a@b.c", 0, 0, 0, "yes", "2020", "2020", "UTC", "en", "dd.MM" });
		assertEquals(1, count("users"));

		db.EmptyTables();
		assertEquals(0, count("images"));
		assertEquals(0, count("users"));
	}
}
