/*
 * Saves one Serializable object to a file in the app's private internal storage with Java
 * serialization and reads it back; CollectionsFetchTask uses it with FILE_NAME to cache the
 * collection list.
 */
package app.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CollectionStore {

	public static String FILE_NAME = "collections.data";

	public static <T extends Serializable>void save(Context context, T object, String fileName) {
		// MODE_PRIVATE replaces any earlier contents of the file, and write errors are dropped
		// silently.
		try (FileOutputStream fileOutputStream =
					context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream =
					new ObjectOutputStream(fileOutputStream)) {
			objectOutputStream.writeObject(object);
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null when the file is missing or cannot be deserialized; the cast to T is erased, so
	 * a wrong stored type fails at the caller's assignment.
	 */
	public static <T extends Serializable>T load(Context context, String fileName) {
		T object = null;
		try (FileInputStream fileInputStream = context.openFileInput(fileName);
			ObjectInputStream objectInputStream =
					new ObjectInputStream(fileInputStream)) {
			object = (T) objectInputStream.readObject();
		} catch (IOException | ClassNotFoundException e) {
		}
		return object;
	}
}
