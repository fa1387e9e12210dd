/*
 * Holds the six settings of one extraction request in final fields that only the constructor sets.
 * The getters just read them back, and the listener receives this same instance in onSuccess, so
 * it can read the paths and flags again.
 */
package com.privevel.textcandy.unzip;

/**
 * One extraction job: the zip at zipPath is unpacked with password into destinationDir/folderName.
 * deleteZip removes the zip after a successful extraction.
 */
public class UnzipTask {
    private final String folderName;
    private final String zipPath;
    private final String destinationDir;
    private final String password;
    private final boolean deleteZip;
    private final UnzipListener listener;

    /**
     * Stores every argument exactly as given and checks none of them, so null or empty strings
     * reach whatever later reads the getters.
     */
    public UnzipTask(String folderName, String zipPath, String destinationDir, String password, boolean deleteZip, UnzipListener listener) {
        this.folderName = folderName;
        this.zipPath = zipPath;
        this.destinationDir = destinationDir;
        this.password = password;
        this.deleteZip = deleteZip;
        this.listener = listener;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getZipPath() {
        return zipPath;
    }

    public String getDestinationDir() {
        return destinationDir;
    }

    public String getPassword() {
        return password;
    }

    public boolean isDeleteZip() {
        return deleteZip;
    }

    public UnzipListener getListener() {
        return listener;
    }
}
