package techne.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{

	public static void zipDir(File dirName, File nameZipFile) throws IOException
	{
		ZipUtil zipUtil = new ZipUtil();
		zipUtil.zipDir(dirName.getAbsolutePath(), nameZipFile.getAbsolutePath());
	}
	
	/**
	 * Entries are prefixed with the source folder's own name. Zipping /tmp/site holding a.txt
	 * gives the entry site/a.txt.
	 */
	public void zipDir(String dirName, String nameZipFile) throws IOException {
		
		// Skipping .zip names keeps an output archive placed inside the folder from being packed
		// into itself.
		try (FileOutputStream fileOut = new FileOutputStream(nameZipFile);
				ZipOutputStream zip = new ZipOutputStream(fileOut);) {
	        addFolderToZip("", dirName, zip);
		}
    }

    /**
     * Entries are relative to dirName with no folder prefix, so /tmp/site/a.txt becomes a.txt.
     * This needs dirName without a trailing slash. Hidden files are kept, and empty folders
     * produce no entry.
     */
    public static void zipDirContent(String dirName, String nameZipFile) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(nameZipFile))) {
            addFolderContentToZip(new File(dirName), zip, dirName);
            zip.flush();
        } 
    }

    public FilenameFilter getFilenameFilter()
    {
	    return new FilenameFilter()
	    {
	        @Override
	        public boolean accept( final File dir,
	                               final String name )
	        {
	        	// ignora arquivos ocultos e arquivos .zip
	        	return !(name.startsWith(".") || name.endsWith(".zip"));
	        }
	    };    	
    }
	
    private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws IOException
    {
    	File folder = new File(srcFolder);
    	// srcFolder must be an existing directory, because list returns null otherwise.
    	String fileNames[] = folder.list(getFilenameFilter());
    	// A folder with nothing left after filtering still gets a directory entry ending in "/",
    	// so it appears in the archive.
    	if (fileNames.length == 0) {
    		addFileToZip(path, srcFolder, zip, true);
    	} else {
    		for (String fileName : fileNames) {
    			// The entry path grows by one folder name at each level of recursion.
    			if (path.equals("")) {
    				addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip, false);
    			} else {
    				addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip, false);
    			}
    		}
    	}
    }

    private static void addFolderContentToZip(File dir, ZipOutputStream zip, String baseDir) throws IOException {
        if (dir.isDirectory()) {
        	for (File file : dir.listFiles()) {
        		if (!file.getName().endsWith(".zip")) {
        			addFolderContentToZip(file,zip,baseDir);
        		}
        	}
        } else {
        	byte[] buf = new byte[1024];
            int len;
            try(FileInputStream in = new FileInputStream(dir)) {
            	// The name is the file path with baseDir plus "/" removed.
            	zip.putNextEntry(new ZipEntry(dir.getPath().replace(baseDir + "/", "")));
                while ((len = in.read(buf)) > 0) {
                    zip.write(buf, 0, len);
                }
            }
        }
    }    
    
    /**
     * When isEmptyFolder is true, only a directory entry is written and no file data is read.
     */
    private void addFileToZip(String path, String srcFile, ZipOutputStream zip, boolean isEmptyFolder) throws IOException {

        File folder = new File(srcFile);
        if (isEmptyFolder) {
            zip.putNextEntry(new ZipEntry(path + "/" + folder.getName() + "/"));
        } else {
        	if (folder.isDirectory()) {
        		addFolderToZip(path, srcFile, zip);
        	} else {
        		byte[] buf = new byte[1024];
                int len;
                try(FileInputStream in = new FileInputStream(srcFile)) {
                	zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
                    while ((len = in.read(buf)) > 0) {
                        zip.write(buf, 0, len);
                    }
                }
        	}
        	
        }
    }	
    
    
}
