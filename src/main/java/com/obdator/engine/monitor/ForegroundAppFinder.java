package com.obdator.engine.monitor;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Picks the foreground package by reading each process's oom_score under /proc. TopActivityTracker
 * falls back to this scan when no system API gives the top app.
 */
final class ForegroundAppFinder
{
    /**
     * Returns the installed package with the lowest oom_score, or null when no installed package
     * scores 100 or less. Example: installed packages at 0 and 50 give the one at 0.
     */
    public static String findForegroundPackage(Context context)
    {
        int score = Integer.MAX_VALUE;
        String top = null;
        Map processTable = listProcessesByScore();
        for (Map.Entry e : ((Set<Map.Entry>) processTable.entrySet()))
        {
            // A command line that is not an installed package name is skipped, so a low-scoring
            // native process cannot win.
            if ((int) e.getKey() < score
            && isPackageInstalled(context, (String) e.getValue()))
            {
                score = (int) e.getKey();
                top = (String) e.getValue();
            }
        }
        // A score above 100 counts as not in front. MAX_VALUE here means nothing matched.
        return score <= 100? top : null;
    }

    private static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Keys are oom_score values, so of two processes with the same score only the one read last
     * survives.
     */
    private static Map listProcessesByScore()
    {
        Map processTable = new HashMap();
        File processDir = new File("/proc");
        File[] pidDirs = processDir.listFiles();
        if (pidDirs != null)
        {
            for (File procEntry : pidDirs)
            {
                try
                {
                    // Non-numeric entries such as "self" throw here and are skipped by the empty
                    // catch.
                    int pid = Integer.parseInt(procEntry.getName());
                    readProcessEntry(pid, processTable);
                }
                catch (Exception e) { }
            }
        }

        return processTable;
    }

    /**
     * The cat output alternates a score line with a cmdline line. Each pair is stored as score to
     * trimmed cmdline; trim also strips the NUL bytes at the ends of cmdline.
     */
    private static void readProcessEntry(int pid, Map processTable)
    {
        BufferedReader stdin = null;
        Process p = null;
        try
        {
            // Only continue if process info for this pid is readable.
            if (!new File("/proc/" + pid).canRead())
            {
                return;
            }

            // Run 'cat' on oom_score and cmdline
            String cmd = String.format("cat /proc/%d/oom_score /proc/%d/cmdline", pid, pid);
            p = Runtime.getRuntime().exec(cmd);

            // Read back the output
            stdin = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // If a score line fails to parse, the previous score is used as the key, which is
            // MAX_VALUE on the first pair.
            int score = Integer.MAX_VALUE;
            String line;
            int lineNumber = 0;
            while ((line = stdin.readLine()) != null)
            {
                lineNumber++;
                // An empty cmdline produces no second line, so that process is never stored.
                if (lineNumber % 2 == 0)
                {
                    // Use the score as the key and this line, the package
                    // name, as the value in table.
                    processTable.put(score, line.trim());
                }
                else
                {
                    // Odd lines hold the score.
                    try
                    {
                        score = Integer.parseInt(line);
                    }
                    catch (NumberFormatException ignore) { }
                }
            }
        }
        catch (SecurityException ignore) { }
        catch (IOException ignore) { }
        finally
        {
            if (stdin != null)
            {
                try {
                    stdin.close();
                }
                catch (IOException ignore) { }
            }

            // destroy ends cat even when reading stopped early on an exception.
            if (p != null)
            {
                try {
                    p.destroy();
                }
                catch (Exception ignore) { }
            }
        }
    }
}
