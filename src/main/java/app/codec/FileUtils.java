/*
 * Static helpers for file system work: recursive directory copy and delete, whole-file reads into
 * text or bytes, reading an Android raw resource, recursively stripping a name part from file
 * paths, and writing a string to a file. copyDirectory and copyDirectoryContents call each other
 * to walk a tree, and copyFile does the per-file transfer. The readers differ on failure: readFile
 * and readRawResource return null, readFileBytes throws ClientException, and writeFile rethrows
 * the IOException unchecked.
 */
package app.codec;

import app.config.LogTarget;

import android.content.Context;
import android.util.Log;

import com.ixlalix.operations.utils.ClientException;
import com.ixlalix.operations.utils.ClientExceptionCode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

import lombok.SneakyThrows;

public class FileUtils {
    private static final String TAG = "i";

    /**
     * Creates destDir and its parents first so the copy has a target, even if the source later
     * turns out to be missing. It then rejects a missing source, or a file in place of either
     * directory, with IllegalArgumentException.
     */
    public static void copyDirectory(File sourceDir, File destDir, boolean overwriteExisting) throws IOException  {
      if (sourceDir != null && !destDir.exists()){
        destDir.mkdirs();
      }
      if(!sourceDir.exists()) {
        throw new IllegalArgumentException("sourceDir does not exist");
      }
      if(sourceDir.isFile() || destDir.isFile()) {
        throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
      }
  
      copyDirectoryContents(sourceDir, destDir, overwriteExisting);
    }
  
    private static void copyDirectoryContents(File sourceDir, File destDir, boolean overwriteExisting) throws IOException {
      // listFiles returns null when sourceDir cannot be listed. That case and an empty directory
      // both copy nothing.
      File[] sourceFiles = sourceDir.listFiles();
      
      if(sourceFiles != null && sourceFiles.length>0) {
        for(File sourceFile : sourceFiles) {
          if(sourceFile.isDirectory()) {             
            File subDir = new File(destDir, sourceFile.getName());             
            if(!subDir.exists()) {             
              subDir.mkdir();             
            }            
            // Recursing through copyDirectory rather than copyDirectoryContents re-runs the
            // existence and directory checks for each subdirectory.
            copyDirectory(sourceFile, subDir,overwriteExisting);            
          }             
          else {             
           // Each file keeps its name in destDir, and the same overwriteExisting choice applies at
           // every depth.
           copyFile(sourceFile, new File(destDir, sourceFile.getName()),overwriteExisting);             
          }
        }
      }   
    }
  
    /**
     * An existing destination is left untouched unless overwriteExisting is true; a missing one is
     * created empty first. The bytes are then requested with FileChannel.transferTo from position
     * 0 for the source's full size. Both channels are closed in finally, even if opening the
     * destination or the transfer throws.
     */
    public static void copyFile(File sourceFile, File destFile, boolean overwriteExisting) throws IOException {         
        if (!destFile.exists()) {         
          destFile.createNewFile();         
        }         
        else if (!overwriteExisting) {         
          return;         
        }
        
        FileChannel source = null;         
        FileChannel destination = null;         
        try {         
         source = new FileInputStream(sourceFile).getChannel();         
         // Opening a FileOutputStream truncates the destination, so on overwrite none of the old
         // content survives past the copied bytes.
         destination = new FileOutputStream(destFile).getChannel();         
         source.transferTo(0, source.size(), destination);         
        }         
        finally {         
          if(source != null) {         
            source.close();         
          }         
          if(destination != null) {         
            destination.close();         
          } 
        }     
    }


    /**
     * Children are deleted depth-first so each directory is empty by the time its own delete runs.
     * For a plain file, listFiles returns null and only the file itself is deleted. The result
     * reflects only the top-level delete, not whether every child was removed.
     */
    public static boolean deleteRecursively(File deleteable) {
        File[] contents = deleteable.listFiles();
        if (contents != null) {
            for (File child: contents) {
                deleteRecursively(child);
            }
        }
        return deleteable.delete();
    }

    /**
     * Appends the platform separator only when it is missing. For example, "a/b" becomes "a/b/"
     * where the separator is '/', "a/b/" is returned unchanged, and null passes through as null.
     */
    public static String addTrailingSeparator(String dirPath) {
        if (dirPath != null && !dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return dirPath;
    }

    /**
     * Reads line by line and rejoins with "\n", so "\r\n" endings become "\n" and a trailing
     * newline is always added after the last line. For example, "a\r\nb" yields "a\nb\n", and an
     * empty file yields "". Any IOException, including a missing file, prints the trace and
     * returns null.
     */
    @SuppressWarnings("resource")
	public static String readFile(String fileName) {
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            br = new BufferedReader(new FileReader(fileName));

            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }

            return sb.toString();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println("Error closing the BufferedReader");
                }
            }
        }
    }

    /**
     * Rejects paths that are not regular files up front. It then sizes the buffer from
     * file.length() cast to int and fills it with a single read call. Open and read failures
     * surface as ClientException with the FileUtilsError code.
     */
    public static byte[] readFileBytes(String fileName) throws ClientException {
        File file = new File(fileName);
        
        if (!file.isFile()) {
        	throw new ClientException(ClientExceptionCode.FileUtilsError, "Cannot read file from " + fileName + ".", LogTags.of("FileUtils"), null);
		}

        int size = (int) file.length();
        byte[] bytes = new byte[size];

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bis.read(bytes, 0, size);
        } catch (FileNotFoundException e) {
            throw new ClientException(ClientExceptionCode.FileUtilsError, "Could not find file: " + fileName, LogTags.of("FileUtils"), null);
        } catch (IOException e) {
            throw new ClientException(ClientExceptionCode.FileUtilsError, "IOException reading file: " + fileName, LogTags.of("FileUtils"), null);
        } finally {
        	if (bis != null) {
	            try {
	            	bis.close();
	            } catch (IOException e) {
	                // A failure to close is only logged to the console and does not change the
	                // returned bytes.
	                OpsLogger.error(LogTags.of("FileUtils"), "Error closing the BufferedReader: " + e.getMessage(), e, LogTarget.CONSOLE_ONLY, FileUtils.class);
	            }
        	}
        }

        return bytes;
    }

    /**
     * Sizes the buffer from available() and decodes the bytes as UTF-8. Any exception, including
     * an unknown resource id, is logged to the console target and null is returned.
     */
    public static String readRawResource(Context context, int resourceId){
    	try {
			InputStream inputStream = context.getResources().openRawResource(resourceId);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			String result = new String(buffer, "UTF-8");
			return result;

        } catch (Exception e) {
            OpsLogger.error(LogTags.of("FileUtils"), "readFileFromRawResources error: " + e.getMessage(), e, LogTarget.CONSOLE_ONLY , FileUtils.class);
        }
    	return null;
    }
        
    /**
     * Visits children first, then renames each regular file whose absolute path ends with
     * fileNamePartToRemove to that path with the text replaced by "". For example, "/d/a.txt.tmp"
     * with ".tmp" becomes "/d/a.txt". When StringUtils.isEmpty reports the part empty, nothing is
     * renamed.
     */
    public static void removeFileSuffixRecursive2(File file, String fileNamePartToRemove) throws IOException{
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                removeFileSuffixRecursive2(f, fileNamePartToRemove);
            }
        }
        
        if(file.isFile() && !StringUtils.isEmpty(fileNamePartToRemove) && file.getAbsolutePath().endsWith(fileNamePartToRemove)) {
        	File newFile = new File(file.getAbsolutePath().replace(fileNamePartToRemove, ""));
        	
            if (newFile.exists()) {
            	newFile.createNewFile();
            } 
            
            Log.d(TAG, "removeFileSuffixRecursive(" + "file: " + file.getAbsolutePath() + ", newFile: " + newFile.getAbsolutePath() + ")");
            
            file.renameTo(newFile);
        }
    }

	@SneakyThrows
	public static void writeFile(String data, File file) {
		OutputStreamWriter oStreamWriter = null;
	    try {
	    	oStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
	    	oStreamWriter.write(data);  
	    } catch (IOException e) {   
	        throw e;
	    } finally {
	        try {
		        if(oStreamWriter != null){
		        	oStreamWriter.close();   
		        }
	        } catch (IOException e) {   
		        // ignored
		    }
	    }
	}
}
