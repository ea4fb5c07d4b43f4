package hms.io;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * This is a FileExistsTask callable used to execute a 
 * separate thread used to check to see if a file exists.
 */
public class FileExistsTask implements Callable{
	
	private Path p;
	
	/**
	 * The thread task to check the existence of the filepath.
	 */
	public FileExistsTask(String filepath)
	{
		// A malformed path string throws InvalidPathException here, in the constructor, not later
		// in call().
		p = Paths.get(filepath);
	}
	
	/**
	 * Checks whether the file exists; a SecurityException yields false.
	 * 
	 * @return The results of Files.exists(p).
	 */
	public Boolean exists(){
		boolean answer = false;
		try {
			// Files.exists also returns false when existence cannot be determined, not only when
			// the file is absent.
			answer = Files.exists(p);
			return new Boolean(answer);
		} catch(SecurityException se){
			answer = false;
			return answer;
		}
	}
	
	/**
	 * Call the exists() method which is the basic method.
	 */
	@Override
	public Object call() throws Exception {
		return exists();
	}
}
