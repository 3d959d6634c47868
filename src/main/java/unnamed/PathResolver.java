package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class PathResolver {

    /** The uri string of the local file at the given path. */
    public static String resolve(Context context, String path) {
        return Uri.fromFile(new File(path)).toString();
    }
}
