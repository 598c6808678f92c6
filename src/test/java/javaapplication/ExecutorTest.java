package javaapplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import static org.junit.Assert.*;

public class ExecutorTest {
    private static List<String> run(boolean waitBeforeOutput, String... command) throws IOException {
        List<String> output = new ArrayList<>();
        Executor.of(new ProcessBuilder(command)).setWaitBeforeOutput(waitBeforeOutput)
                .setOutputConsumer(lines -> lines.forEach(output::add)).executeExpectSuccess();
        return output;
    }

    @Test
    public void handsOnOutputAndErrorInOrder() throws IOException {
        for (boolean waitBeforeOutput : new boolean[] {false, true})
            assertEquals(Arrays.asList("a", "b", "c"), run(waitBeforeOutput, "sh", "-c", "echo a; echo b >&2; echo c"));
    }

    @Test
    public void failsOnNonZeroExit() {
        IOException e = assertThrows(IOException.class, () -> run(true, "sh", "-c", "exit 7"));
        assertTrue(e.getMessage().endsWith("exit code 7"));
    }
}
