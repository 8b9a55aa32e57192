/*
 * Turns a contact-picker result into that contact's phone numbers. The static onActivityResult
 * reads the picked contact's _ID from the returned URI. A ContactPicker instance then queries the
 * phone data table for that id, and the list goes to the activity, which must implement
 * ContactsCallback or the cast fails.
 */
package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactPicker {
	
	private Activity activity = null;
	
	public static void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		
		// Callers must start the picker with request code 123; other codes, cancelled results and
		// null data are ignored.
		if (requestCode == 123
				&& resultCode == Activity.RESULT_OK
				&& data != null) {
			
			Uri contactData = data.getData();
			ContentResolver reContentResolverol = activity.getContentResolver();
			
			Cursor cursor = reContentResolverol.query(contactData, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst() && activity != null) {
					// get contact id
					String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					ContactPicker contactPicker = new ContactPicker(activity);
					// The _ID string is parsed to int; a non-numeric value throws out of this
					// method, though the finally block still closes the cursor.
					ArrayList phoneNumbers = contactPicker.queryPhoneNumbers(Integer.parseInt(id));
					((ContactsCallback) activity).onContactsPicked(phoneNumbers);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	public ContactPicker(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns one entry per phone row of the contact, or null when the query gives no cursor or no
	 * rows; the callback receives that null unchanged.
	 */
	public ArrayList queryPhoneNumbers(int contactId) {
		ContentResolver reContentResolverol = activity.getContentResolver();
		// query contact phone number URI
		final Uri contentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// use above id to query contact phone number
		Cursor phoneCursor  = reContentResolverol.query(contentUri,
				new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, 
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
				
		ArrayList arrayList = null;
		if (phoneCursor!= null && phoneCursor.moveToFirst()) {
			int colums = phoneCursor.getCount();
			if (colums > 0) {
				arrayList = new ArrayList();
				// iterate all cursor
				do {
					// The projection holds only NUMBER, so this inner loop adds exactly one string
					// per row.
					for (int i = 0; i < phoneCursor.getColumnCount(); i++) {
						// add all queried number
						arrayList.add(phoneCursor.getString(i));
					}
				} while (phoneCursor.moveToNext());
			}
			
		}
		if (phoneCursor != null) {
			phoneCursor.close();
		}
		return arrayList;
	}	
}
