/*
 * Repeatedly mounts a disk image with hdiutil under the working directory and force-detaches it,
 * timing each attach-detach cycle in milliseconds and reporting the slowest so far. main builds
 * both commands on each pass and hands each to exec, which runs it through Executor expecting
 * success.
 */
package javaapplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class JavaApplication {
    public static void main(String[] args) throws IOException {
        boolean waitBeforeOutput = false;
        int repeat = 1;
        System.out.println("args.length: " + args.length);
        // Arguments are read only when exactly two are given; otherwise waiting stays off and one
        // pass runs. A non-numeric second argument throws NumberFormatException.
        if (args.length == 2) {
            if (args[0].equals("true"))
                waitBeforeOutput = true;
            repeat = Integer.parseInt(args[1]);
        }
        File protoDMG = new File("JDK-8236282.dmg");
        System.out.println("protoDMG.getAbsolutePath(): " + protoDMG.getAbsolutePath());
        File imagesRoot = new File(".");
        System.out.println("imagesRoot.getAbsolutePath(): " + imagesRoot.getAbsolutePath());
        // Expected mount point: -mountroot puts the volume in the working directory, and detach
        // targets this path.
        File mountedRoot = new File(imagesRoot.getAbsolutePath(), "JDK-8236282");
        long maxTime = 0;
        ProcessBuilder pb;
        // Can be overridden with -Dhdiutil=<path>.
        String hdiutil = System.getProperty("hdiutil", "/usr/bin/hdiutil");
        for (int i=0; i<repeat; i++) {
            long startTime = System.nanoTime();
            pb = new ProcessBuilder(hdiutil,
                                       "attach",
                                    protoDMG.getAbsolutePath(),
                                    "-verbose",
                                    "-mountroot", imagesRoot.getAbsolutePath());
            exec(pb, waitBeforeOutput);
            pb = new ProcessBuilder(hdiutil,
                                       "detach",
                                       "-force",
                                       "-verbose",
                                       mountedRoot.getAbsolutePath());
            // Only attach honors the wait flag.
            exec(pb, false);

            long endTime = System.nanoTime();
            // Covers both commands; 1,500,000,000 ns becomes 1500 ms, truncated.
            long time = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);
            if (maxTime < time) {
                maxTime = time;
            }
            System.out.println("Execution time: " + time + " ms");
            System.out.println("Longest execution time: " + maxTime + " ms");
            // The count starts at zero.
            System.out.println("count: " + i);
        }
    }
    /**
     * Runs one command, collecting delivered output lines into a local list.
     */
    static void exec(ProcessBuilder pb, boolean waitBeforeOutput) throws IOException {
        List<String> output = new ArrayList<>();
        Executor.of(pb).setWaitBeforeOutput(waitBeforeOutput).setOutputConsumer(lines -> lines.forEach(output::add)).executeExpectSuccess();
    }
}
