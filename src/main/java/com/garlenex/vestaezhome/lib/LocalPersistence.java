/*
 * Saves one object to a file in the app's private storage under a given name and loads it back.
 * Both methods swallow every exception, so callers cannot tell success from failure, except that a
 * failed or missing read returns null.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {
	public static void writeObjectToFile(Context context, Object object, String filename) {
		
		ObjectOutputStream objectOut = null;
		try {

			// MODE_PRIVATE without append replaces any existing file of that name, so each call
			// stores exactly one object.
			FileOutputStream fileOut = context.openFileOutput(
					filename,
					Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException ex) {
					// do nothing
				}
			}
		}
	}

	public static Object readObjectFromFile(Context context, String filename) {
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		Object object = null;
		try {

			fileIn = context.getApplicationContext()
					.openFileInput(filename);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();

		} catch (FileNotFoundException e) {
			// Do nothing
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException ex) {
					// do nothing
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ex) {
					// do nothing
				}
			}
		}

		return object;

	}
	
	
}
