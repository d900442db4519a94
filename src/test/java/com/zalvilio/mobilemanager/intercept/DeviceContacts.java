/*
 * Acts as the contacts provider in tests, backed by an in-memory SQLite database that onCreate
 * builds. It is registered under ContactsContract.AUTHORITY and also under the older "contacts"
 * authority. add() goes through insert() exactly as the app would, creating a raw row and then a
 * name row and phone rows. Each data insert recomputes display_name for every data row from its
 * raw contact's name row. query() chooses a fixed SQL shape by authority and path and otherwise
 * runs a filtered query on the data table. delete and update leave the tables unchanged and return
 * 0.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's contact book for the tests: a contacts provider over an in-memory table that answers
 * the queries and inserts the app makes (data rows by mimetype, phone_lookup, the old
 * contacts/phones list). A contact's display name is its structured name.
 */
public class DeviceContacts extends ContentProvider {
	/**
	 * Created in onCreate, so each install() starts with empty tables.
	 */
	private SQLiteDatabase db;

	/** Registers a fresh, empty contact book for both contacts authorities. */
	public static DeviceContacts install() {
		// setupContentProvider creates the provider and runs onCreate; the second registration
		// makes the same instance also answer the "contacts" authority.
		DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal("contacts", contacts);
		return contacts;
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives only as long as this provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw(_id integer primary key autoincrement, deleted integer)");
		db.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
				+ " display_name text, data1 text, data2 text, data3 text, data5 text)");
		return true;
	}

	/** A contact with its mobile numbers. */
	public void add(String name, String... numbers) {
		// Inserting on the raw_contacts URI returns a URI that ends in the new raw id, and parseId
		// reads that id back.
		long raw = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put("raw_contact_id", raw);
		values.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
		// GIVEN_NAME is the data2 column, which insert() copies into display_name.
		values.put(StructuredName.GIVEN_NAME, name);
		insert(ContactsContract.Data.CONTENT_URI, values);
		for (String number : numbers) {
			values = new ContentValues();
			values.put("raw_contact_id", raw);
			values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
			// Phone.NUMBER goes to data1 and Phone.TYPE to data2; the name lookup in insert reads
			// data2 only from the structured-name row, so a phone type never becomes a name.
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Empties both tables and keeps the provider registered for the next add.
	 */
	public void clear() {
		db.delete("data", null, null);
		db.delete("raw", null, null);
	}

	/** The numbers stored under a display name, in the order added. */
	public java.util.List<String> numbersOf(String name) {
		// Matches on display_name, so it depends on insert having filled that column from the name
		// row.
		java.util.List<String> numbers = new java.util.ArrayList<String>();
		Cursor cursor = db.rawQuery("select data1 from data where mimetype=? and display_name=? order by _id",
				new String[] { Phone.CONTENT_ITEM_TYPE, name });
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath();
		// A missing selection becomes the always-true "1". A given selection is parenthesized so
		// that the mimetype filter prepended below cannot change how its OR clauses bind.
		String where = selection == null ? "1" : "(" + selection + ")";
		// The older authority ignores projection, selection and sort order and lists every phone
		// row with its name and number.
		if ("contacts".equals(uri.getAuthority())) {
			return db.rawQuery("select _id, display_name, data1 as number from data where mimetype=?",
					new String[] { Phone.CONTENT_ITEM_TYPE });
		}
		// The number looked up is the URI's last path segment, and it must equal data1 exactly;
		// the number is not normalized.
		if (path.startsWith("/phone_lookup/") || path.startsWith("/phone_lookup/filter/")) {
			return db.rawQuery("select _id, display_name, data1 as number from data where mimetype=? and data1=?",
					new String[] { Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment() });
		}
		// Only /data/phones gets the phone mimetype filter; every other path queries all data rows
		// with the caller's where clause.
		if (path.equals("/data/phones")) {
			where = "mimetype='" + Phone.CONTENT_ITEM_TYPE + "' and " + where;
		}
		return db.query("data", projection, where, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Raw contacts go to their own table; the nullColumnHack "deleted" lets an empty
		// ContentValues still insert a row.
		if (uri.getPath().startsWith("/raw_contacts")) {
			return ContentUris.withAppendedId(uri, db.insert("raw", "deleted", values));
		}
		long id = db.insert("data", null, values);
		// Rewrites display_name on every data row after each insert, so a name row added after the
		// phone rows still names them. The rows of a raw contact that has no name row get null.
		db.execSQL("update data set display_name=(select n.data2 from data n where n.raw_contact_id=data.raw_contact_id"
				+ " and n.mimetype=?)", new Object[] { StructuredName.CONTENT_ITEM_TYPE });
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
