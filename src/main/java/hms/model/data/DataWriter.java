package hms.model.data;

import java.io.IOException;

/**
 * Saves data under a name and key: the store file and the pathname in it (the data record and
 * data item writers of ModelRegistry).
 */
public interface DataWriter<T> {

	void save(String name, String key, T data) throws IOException;
}
