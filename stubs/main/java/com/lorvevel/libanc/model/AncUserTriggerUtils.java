/*
 * Stand-in for the chip maker's native ANC user-trigger library (libNativeAnc), which can't be
 * had. It keeps only the members the SDK calls: it opens the parameter file ut_para.txt (lines
 * "key=value") of the input path, checks its version and parameters, and takes the filter index
 * the user trigger applies from it. No coefficients are computed here.
 */
package com.lorvevel.libanc.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class AncUserTriggerUtils {
    private static final int LIB_VERSION = 1;

    public static String gAncUserTriggerErrorMsg = "";
    public static int gAncUserTriggerFilterIndex = 0;

    private static File gParaFile;

    /**
     * The input path is ut_para.txt or the folder holding it; the output folder is created when
     * missing.
     */
    public static boolean init(String inputPath, String outputPath) {
        gParaFile = null;
        File para = new File(inputPath == null ? "" : inputPath);
        if (para.isDirectory()) {
            para = new File(para, "ut_para.txt");
        }
        if (!para.isFile()) {
            gAncUserTriggerErrorMsg = "input file not found: " + para.getPath();
            return false;
        }
        File out = new File(outputPath == null ? "" : outputPath);
        if (!out.isDirectory() && !out.mkdirs()) {
            gAncUserTriggerErrorMsg = "output folder can't be created: " + out.getPath();
            return false;
        }
        gParaFile = para;
        gAncUserTriggerErrorMsg = "";
        return true;
    }

    public static int getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * 0 when the file is good, 1 when a parameter is missing or not a number, 2 when it was
     * written for another library version.
     */
    public static int checkInputParaFile() {
        Map<String, String> values = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(gParaFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            int version = Integer.parseInt(values.get("version"));
            int filter = Integer.parseInt(values.get("filter"));
            if (version != LIB_VERSION) {
                return 2;
            }
            gAncUserTriggerFilterIndex = filter;
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
