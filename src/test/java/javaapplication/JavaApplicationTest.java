/*
 * Tests JavaApplication.main by capturing System.out, and tests Executor through the run helper,
 * which gathers output lines into a list. Executor is checked for the order of merged output in
 * both waiting modes and for failures on nonzero exit or a failed start.
 */
package javaapplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import static org.junit.Assert.*;

public class JavaApplicationTest {
    @Test
    public void timesAttachDetachCycles() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured in memory so the printed counts can be checked, and System.out is
        // restored in finally even when an assertion fails.
        System.setOut(new PrintStream(printed));
        try {
            JavaApplication.main(new String[] {"true", "2"});
            assertTrue(printed.toString().contains("count: 1"));
            assertFalse(new File("JDK-8236282").exists());
            // Clearing the buffer means the second check sees only what the no-argument run
            // prints.
            printed.reset();
            JavaApplication.main(new String[0]);
            assertTrue(printed.toString().trim().endsWith("count: 0"));
        } finally {
            System.setOut(out);
        }
    }

    private static List<String> run(boolean waitBeforeOutput, String... command) throws IOException {
        List<String> output = new ArrayList<>();
        Executor.of(new ProcessBuilder(command)).setWaitBeforeOutput(waitBeforeOutput)
                .setOutputConsumer(lines -> lines.forEach(output::add)).executeExpectSuccess();
        return output;
    }

    @Test
    public void executorHandsOnOutputAndErrorInOrder() throws IOException {
        // Both the pipe and the temp-file paths must give a, b, c with the stderr line b in place,
        // which shows the two streams are merged.
        for (boolean waitBeforeOutput : new boolean[] {false, true})
            assertEquals(Arrays.asList("a", "b", "c"), run(waitBeforeOutput, "sh", "-c", "echo a; echo b >&2; echo c"));
    }

    @Test
    public void executorFailsOnNonZeroExit() {
        // For exit 7 the message is the command list followed by "failed with exit code 7".
        IOException e = assertThrows(IOException.class, () -> run(true, "sh", "-c", "exit 7"));
        assertTrue(e.getMessage().endsWith("exit code 7"));
        // Whether the command cannot start or exits with a nonzero code, the caller sees an
        // IOException.
        assertThrows(IOException.class, () -> run(false, "./hdiutil", "detach", "-force", "-verbose", "nothing"));
    }
}
