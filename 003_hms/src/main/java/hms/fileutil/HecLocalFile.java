/*
 * A local-disk HecFile that reads and writes a file through java.io. Whole-file and positioned
 * byte reads and writes open and close their own stream on each call. The stream getters each open
 * a new stream on the file and hand its closing to the caller. Failures are printed to the console
 * and turned into null, false or no result rather than thrown. Compression, locking, saving and
 * closing do nothing here, because a local file holds no shared or buffered state.
 */
package hms.fileutil;

import hec.io.EndianInputStream;
import hec.io.EndianOutputStream;
import hec.io.FileLock;
import hec.io.HecFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class HecLocalFile extends File implements HecFile {

    public HecLocalFile(String pathname) {
        super(pathname);
    }

    public byte[] getByteArray() {
        try {
            FileInputStream in = new FileInputStream(this);
            // The buffer is sized by available(), which for a file stream is the bytes left to
            // read, and is filled by a single read call.
            byte[] b = new byte[in.available()];
            in.read(b);
            in.close();
            return b;
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found: " + this.getPath());
            System.out.println(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("File IO Exception: " + this.getPath());
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    
        public byte[] getByteArray(long offset,int length)
        {
            try
            {
                FileInputStream in = new FileInputStream(this);
                long len=in.available();
                // Clamps the read to the end of the file. For example, a 100-byte file with offset
                // 90 and length 20 reads 10 bytes.
                if (len<offset+length) {
                    length=(int)(len-offset);
                }
                byte[] b = new byte[length];
                in.skip(offset);
                in.read(b);
                in.close();
                return b;
            }
            catch(FileNotFoundException e)
            {
                System.out.println("File Not Found: "+this.getPath());
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
            catch(IOException e)
            {
                System.out.println("File IO Exception: "+this.getPath());
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
        

    public boolean setByteArray(byte[] b) {
        try {
            // Opening the stream truncates the file, so its old contents are replaced by the
            // array.
            FileOutputStream out = new FileOutputStream(this);
            out.write(b);
            out.close();
            return true;
        }
        catch (Exception e) {
            System.out.println(e); // print the java exception
            // After a failure, this prints whether the path is not a regular file or is read-only;
            // otherwise it prints the stack trace.
            if (!this.isFile()) {
                System.out.println("File : \"" + this.getPath() + "\". is not a File");
            }
            else if (!this.canWrite()) {
                System.out.println("File : \"" + this.getPath() + "\" is *READ-ONLY*.");
            }
            else {
                e.printStackTrace();
            }
        }
        return false;
    }

        public boolean appendByteArray(byte[] b) {
            try {
            RandomAccessFile out = new RandomAccessFile(this, "rw");
                // Seeking to the current length puts the bytes after the existing contents. "rw"
                // mode creates the file when it is absent.
                out.seek(out.length());
                out.write(b);
            out.close();
            return true;
        }
        catch(Exception e) {
            System.out.println(e); // print the java exception
            if(!this.isFile())
                System.out.println("File : \""+this.getPath()+ "\". is not a File");
            else if(!this.canWrite())
                System.out.println("File : \""+this.getPath()+ "\" is *READ-ONLY*.");
                else e.printStackTrace();
            }
            return false;
        }
    
    public void writeBytes(long filePointer, byte[] data) {
        try
        {
            RandomAccessFile out= new RandomAccessFile(this,"rw");
            // Writes over the bytes at the given position and extends the file if that position is
            // at or past its end. Nothing is returned, so callers cannot tell whether the write
            // succeeded.
            out.seek(filePointer);
            out.write(data);
            out.close();
        }
        catch(Exception e)
        {
            System.out.println(e); // print the java exception
            if(!this.isFile())
                System.out.println("File : \""+this.getPath()+ "\". is not a File");
            else if(!this.canWrite())
                System.out.println("File : \""+this.getPath()+ "\" is *READ-ONLY*.");
                // This stack trace is printed whatever the diagnosis above found.
                e.printStackTrace();
        }
    }
    
    //=================================
    //  Begin Streams
    //=================================
    public BufferedWriter getBufferedWriter() {
        BufferedWriter out = null;
        try {
            FileOverwriteWriter fw = new FileOverwriteWriter(this, this);
            out = new BufferedWriter(fw);
        }
        catch(Exception e) {
            System.out.println(e); // print the java exception
            e.printStackTrace();
        }
        return out;
    }
    
    public BufferedWriter getAppendedBufferedWriter() {
        BufferedWriter out = null;
        try {
            FileAppendWriter fw = new FileAppendWriter(this, this.getPath(), true);
            out = new BufferedWriter(fw);
        }
        catch(Exception e) {
            System.out.println(e); // print the java exception
            e.printStackTrace();
        }
        return out;

    }

    public DataOutputStream getDataOutputStream() {
        DataOutputStream out = null;
        try {
            // Opened without append, so the file is emptied first; getAppendedDataOutputStream
            // opens with append set instead.
            FileOutputStream fw = new FileOutputStream(this);
            out = new DataOutputStream(fw);
        }
        catch(Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return out;
    }

    public DataOutputStream getAppendedDataOutputStream() {
        DataOutputStream out = null;
        try {
            FileOutputStream fw = new FileOutputStream(this.getPath(), true);
            out = new DataOutputStream(fw);
        }
        catch(Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return out;
    }

    public DataInputStream getDataInputStream() {
        DataInputStream in = null;
        byte[] bytes;
        try {
            
            // The whole file is loaded into memory, so later changes to the file are not seen.
            bytes=this.getByteArray();
            // When the file cannot be read, bytes is null, this constructor throws, and the method
            // returns null.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            in = new DataInputStream(bais);
        }
        catch(Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return in;
    }

    public ByteArrayOutputStream getByteArrayOutputStream() {
        return null;
    }

    public ByteArrayInputStream getByteArrayInputStream() {
        return null;
    }
    /**
     * Get the ObjectOutputStream instance associated with the file
     */
    public ObjectOutputStream getObjectOutputStream() 
            throws IOException {
        ObjectOutputStream out = null;
        try {
            
            FileOutputStream fos = new FileOutputStream(this);
            // The ObjectOutputStream constructor writes its stream header right away. Failures are
            // caught here, so the declared IOException is never thrown from this method.
            out = new ObjectOutputStream(fos);

        }
        catch(Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Get the ObjectInputStream instance associated with the file
     */
    public ObjectInputStream getObjectInputStream() {
        ObjectInputStream in = null;
        try {
            FileInputStream fis = new FileInputStream(this);
            in = new ObjectInputStream(fis);
        }
        catch(Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }       
        return in;
    }
    
    /**
     * GENERAL STREAM METHODS
     * Nothing to close for a local file.
     */
    public void close() throws IOException {
        // not used here
    }

    public boolean save() {
        return true;
    }
    
    /**
     * Read-Write Methods
     */
    public BufferedReader getBufferedReader() {
          BufferedReader ret = null;
          
          try{
              FileReader fr = new FileReader(this);
              ret = new BufferedReader(fr);
          }catch(Exception e){
                System.out.println(e);
              e.printStackTrace();
          }
          
          return ret;
    }

    public EndianInputStream getEndianInputStream() {
        
          EndianInputStream ret = null;
          
          try{
              FileInputStream fr = new FileInputStream(this);
              ret = new EndianInputStream(fr);
          }catch(Exception e){
                System.out.println(e);
              e.printStackTrace();
          }
          
          return ret;
    }

    public EndianOutputStream getEndianOutputStream() {
        
          EndianOutputStream ret = null;
          
          try{
              FileOutputStream fw = new FileOutputStream(this);
              ret = new EndianOutputStream(fw);
          }catch(Exception e){
                System.out.println(e);
              e.printStackTrace();
          }
          
          return ret;
    }

    public void notify(String message) {

    }

    public long getCheckSum() {
        CRC32 myChecksum = new CRC32();
        // The CRC32 covers the whole file as read by getByteArray, so the file is read in full on
        // each call.
        myChecksum.update(this.getByteArray());
        return myChecksum.getValue();
    }

    public boolean isNetworked() {
          return false;
    }

    /**
     * Always reports success without locking anything; unlockFile does the same.
     */
    public boolean lockFile(FileLock lock) {
        return true;
    }

    public boolean unlockFile(FileLock lock) {
        return true;
    }

    public void setUseCompression(boolean useCompression) {
        // do nothing

    }

    public boolean getUsingCompression() {
        return false;
    }

    /**
     * Implementation specific method: write a single float to a random
     * access file
     * @param filePointer where to write the float
     * @param data the data to write
     */
    public void writeFloat(long filePointer, float data) {

        RandomAccessFile out=null;
        try {
            out= new RandomAccessFile(this,"rw");
            out.seek(filePointer);
            // RandomAccessFile writes the float as four bytes, high byte first, at the given
            // position.
            out.writeFloat(data);
        } catch (Exception e) {
            System.out.println(this.getName()+".writeFloat: exception "+e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage); // This exception can be ignored.
            }
        }
    }


}
