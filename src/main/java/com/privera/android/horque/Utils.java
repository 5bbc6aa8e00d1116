/*
 * Static helpers: a connectivity check and a team id kept as one UTF-8 line in a file at the root
 * of external storage. saveTeamIDtoExFile writes the id with no line ending and
 * getTeamIDFromExFile returns the first line, so saving "abc" reads back as "abc".
 */
package com.privera.android.horque;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The team id is kept in this file at the top of external storage, so it outlives a reinstall.
     */
    private static final String TEAM_ID_FILE = "horque_team_id.txt";

    public static boolean IsNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns "" when the file is absent or cannot be read.
     */
    public static String getTeamIDFromExFile() {
        File file = new File(Environment.getExternalStorageDirectory(), TEAM_ID_FILE);
        if (!file.exists()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            // An empty file gives null here, which turns into "" as a missing file does; an id
            // saved with a line break comes back cut at that break.
            String teamID = reader.readLine();
            return teamID == null ? "" : teamID;
        } catch (IOException e) {
            Log.e(TAG, "read team id failed", e);
            return "";
        }
    }

    public static void saveTeamIDtoExFile(String teamID) {
        File file = new File(Environment.getExternalStorageDirectory(), TEAM_ID_FILE);
        // Truncates any earlier id; a null teamID throws NullPointerException at getBytes, which
        // the IOException catch does not take.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(teamID.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "save team id failed", e);
        }
    }
}
