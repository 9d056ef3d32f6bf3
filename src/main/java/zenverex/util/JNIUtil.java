/*
 * Copies a native library stored as a class path resource into a fixed local directory and loads
 * it with System.load. The static initializer chooses the directory in localPath once from the
 * operating system. JNIinit creates that directory, builds the platform file name, then calls
 * installLib and loadLib in that order, since loading needs the copied file. A failed copy only
 * prints messages, so loadLib still tries whatever file is at that path.
 */
package zenverex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * install and load library
 */
public class JNIUtil
{
    static String localPath;
    public static boolean debug = true;

    static
    {
        // Windows installs under the user's home folder; other systems install under the running
        // JRE's lib/i386 folder.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            localPath = System.getProperty("user.home") + "/tmp/zenverex";
        } else
        {
            localPath = System.getProperty("java.home") + "/lib/i386";
        }
    }

    /**
     * copy a class path resource into a file
     * 
     * @param srcPath_
     * @param destPath_
     */
    public static void installFile(String srcPath_, String destPath_)
    {
        // getResourceAsStream gives null when missing; then no file is created and the null check
        // below tells so.
        InputStream is = JNIUtil.class.getResourceAsStream(srcPath_);
        BufferedInputStream bis = is == null ? null : new BufferedInputStream(is);

        FileOutputStream fos;
        try
        {
            // The output file is created only when the resource was found, so in the catch below
            // bis is never null.
            fos = bis == null ? null : new FileOutputStream(destPath_);
        } catch (FileNotFoundException e)
        {
            if (debug)
                System.out.println("cannot create " + destPath_);
            try
            {
                bis.close();
            } catch (IOException ieo)
            {
            }
            return;
        }

        BufferedOutputStream bos = new BufferedOutputStream(fos);

        if (bis != null)
        {
            boolean copied = false;
            try
            {
                int len_ = 100000;
                byte[] buf = new byte[len_];
                int n;

                // read returns -1 at end of stream, which ends the loop.
                while ((n = bis.read(buf)) > 0)
                {
                    bos.write(buf, 0, n);
                }
                copied = true;
            } catch (IOException ieo)
            {
                ieo.printStackTrace();
                if (debug)
                    System.err.println("Couldn't read stream from file: "
                            + srcPath_);
            }

            try
            {
                bis.close();
            } catch (IOException ieo)
            {
                ieo.printStackTrace();

                if (debug)
                    System.err.println("Can't close file " + srcPath_);
            }

            try
            {
                bos.close();
            } catch (IOException ieo)
            {
                ieo.printStackTrace();

                if (debug)
                    System.err.println("Can't close file " + destPath_);
            }
            // a truncated library is not left to be loaded
            if (!copied)
                deleteFile(destPath_);
        } else
        {
            if (debug)
                System.err.println("Couldn't find file: " + srcPath_);
        }
    }

    public static boolean mkdir(String dir_)
    {
        return new File(dir_).mkdirs();
    }

    public static String getLocalPath()
    {
        return localPath;
    }

    /**
     * ititialize JNI library
     * 
     * @param libname_
     */
    public static void JNIinit(String libname_)
    {
        String dir_ = getLocalPath();
        if (debug)
            System.out.println("dir=" + dir_);
        // mkdirs also returns false when the folder already exists, so its result is not checked
        // here.
        mkdir(dir_);

        if (debug)
            System.out.println("done mkdirs");

        String initlib_;

        // Windows keeps the plain name and gets .dll from _getLibExtension; elsewhere the name
        // becomes lib<name>.so with an empty extension, so foo gives foo.dll or libfoo.so.
        if (System.getProperty("os.name").startsWith("Windows"))
            initlib_ = libname_;
        else
            initlib_ = "lib" + libname_ + ".so";

        // With an empty libpath_ the resource path starts with a slash, so it is looked up from
        // the class path root rather than relative to this class's package.
        installLib("", initlib_);
        loadLib(initlib_);

        if (debug)
            System.out.println("Done init");
    }

    static String _getLibExtension()
    {
        if (System.getProperty("os.name").startsWith("Windows"))
            return ".dll";
        else
            return "";
    }

    /**
     * install a library file into a designation path
     * 
     * @param libpath_
     * @param libname_
     */
    public static void installLib(String libpath_, String libname_)
    {
        installFile(libpath_ + "/" + libname_ + _getLibExtension(), localPath + "/"
                + libname_ + _getLibExtension());
    }

    /**
     * load an installed JNI library
     * 
     * @param libname_
     */
    public static void loadLib(String libname_)
    {
        // System.load needs the full file name and throws UnsatisfiedLinkError if the file cannot
        // be loaded; the message below prints even when debug is false.
        System.load(localPath + "/" + libname_ + _getLibExtension());
        System.out.println("Done loading " + libname_);
    }

    /**
     * get free space of a given partition or directory
     * 
     * @return free space
     */
    public static long getFreeSpace(String path_)
    {
        try
        {
            File f = new File(path_);
            // A path that names no partition gives 0, the same as a caught exception.
            return f.getFreeSpace();
        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    public static void deleteFile(String path_)
    {
        try
        {
            // File.delete reports failure by returning false, which is ignored, so a file that
            // cannot be deleted stays without notice.
            new File(path_).delete();
        } catch (Exception e)
        {
        }
    }
}
