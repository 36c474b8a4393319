package com.solvarex.status_video.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide static state; the tests reassign url and both file lists.
 */
public class ApiConstants {

    // The API address. Not final: the start and the tests point it at the server they started.
    public static String url = "http://127.0.0.1:8080/api.php";

    // A reply that carries this key at its top level is a server notice, not data.
    public static final String statusKey = "status_video";

    // The key of a reply's data object or array.
    public static final String dataKey = "status_app";

    // Downloaded files, shared by the screens that list them and DownloadStatusDetail.
    public static List<File> imageFiles = new ArrayList<>();
    /**
     * Deleting a file in DownloadStatusDetail removes it from these lists.
     */
    public static List<File> videoFiles = new ArrayList<>();
}
