// Stand-in for the Play expansion zip-file library (zip_file): finding the app's expansion files.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * The main and patch files of those versions in the app's obb folder, read as one tree with
     * the patch's entries over the main's; null when neither is there.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        String packageName = ctx.getPackageName();
        File obbDir = ctx.getObbDir();
        ZipResourceFile zip = null;
        File[] files = {
                new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"),
                new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb") };
        for (File file : files) {
            if (file.isFile()) {
                if (zip == null) {
                    zip = new ZipResourceFile();
                }
                zip.addPatchFile(file);
            }
        }
        return zip;
    }
}
