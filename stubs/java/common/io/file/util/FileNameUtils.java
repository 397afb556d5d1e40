package common.io.file.util;

/**
 * Stand-in for the file-name helper library the annotation tools use (no registry serves it):
 * the last segment of a path.
 */
public class FileNameUtils
{
    public static String getName(String path)
    {
        if (path == null)
        {
            return null;
        }
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }
}
