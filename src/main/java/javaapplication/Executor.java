/*
 * Runs an external command from a ProcessBuilder, passes its combined stdout and stderr to a
 * consumer as a stream of lines, and throws IOException if the exit code is not zero. Callers use
 * the chain of, then the setters, then executeExpectSuccess, and the consumer must be set before
 * that call. With waitBeforeOutput, output goes to a temporary file that is read after the process
 * ends and deleted in the finally block. Without it, lines are read from the live pipe while the
 * process runs.
 */
package javaapplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class Executor {
    private final ProcessBuilder pb;
    private boolean waitBeforeOutput;
    private Consumer<Stream<String>> outputConsumer;

    private Executor(ProcessBuilder pb) {
        this.pb = pb;
    }
    static Executor of(ProcessBuilder pb) {
        return new Executor(pb);
    }
    Executor setWaitBeforeOutput(boolean value) {
        waitBeforeOutput = value;
        return this;
    }
    Executor setOutputConsumer(Consumer<Stream<String>> consumer) {
        outputConsumer = consumer;
        return this;
    }
    void executeExpectSuccess() throws IOException {
        // Merging stderr into stdout lets the consumer see both streams in one ordered sequence.
        pb.redirectErrorStream(true);
        // A file, so that a long output cannot block the process.
        File outputFile = waitBeforeOutput ? File.createTempFile("output", null) : null;
        if (outputFile != null)
            pb.redirectOutput(outputFile);
        try {
            Process process = pb.start();
            if (outputFile != null)
                process.waitFor();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    outputFile != null ? new FileInputStream(outputFile) : process.getInputStream()))) {
                // The stream is lazy and the reader closes once accept returns, so the consumer
                // must use every line inside this call.
                outputConsumer.accept(reader.lines());
            }
            // On the pipe path this waits only after all output is read; on the file path the
            // process has already ended, so this just returns its exit code.
            int exitCode = process.waitFor();
            if (exitCode != 0)
                throw new IOException(pb.command() + " failed with exit code " + exitCode);
        } catch (InterruptedException e) {
            // Wrapping interruption means callers handle only IOException.
            throw new IOException(e);
        } finally {
            if (outputFile != null)
                outputFile.delete();
        }
    }
}
