/*
 * Builds three output folder paths under the app-specific external Pictures directory, all below
 * examplesoft/PhotoFrames, and holds filename suffix constants shared by callers. The paths are
 * only strings, and nothing here creates the directories.
 */
package app.imaging;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FolderPaths {
    /**
     * These suffixes are static and non-final, so a change is seen by every user of them.
     */
    public static String croppedSuffix = "_cropped";
    public static String trimmedSuffix = "_trimmed";
    public static String originalSuffix = "_original";
    public static String fullSizeSuffix = "_fullSize";


    public final String cutFolder;
    public final String advanceCutFolder;
    public final String output3dFolder;
    public FolderPaths(Context context) {
        this.cutFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator + "examplesoft" + File.separator + "PhotoFrames"+ File.separator +"Cut";
        this.advanceCutFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator + "examplesoft" + File.separator + "PhotoFrames"+ File.separator +"AdvanceCut";
        // The leading dot hides the folder from default listings on Unix-like file systems.
        this.output3dFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                File.separator + "examplesoft" + File.separator + "PhotoFrames"+File.separator +".Output3D";    }

    public static FolderPaths create(Context context) {
        return new FolderPaths(context);
    }
}
