/*
 * Tests CliApplicationUpdater against a local HTTP server that serves a folder as the repository.
 * The checks cover finding a newer version through a ".version" file, downloading the platform
 * zip, and starting the launcher that zip contains. In a child JVM it also tests the update
 * command that unpacks a zip into a folder, so that command's exit code can be checked on its own
 * process.
 */
package at.renbetix.toolchain.lib.util.cli;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.renbetix.toolchain.lib.util.Resource;
import at.renbetix.toolchain.lib.util.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import nexus.NexusStandIn;

class CliApplicationUpdaterTest {

    /** Runs the application as a child JVM does for the update command, which ends in System.exit. */
    public static void main(String[] args) throws Exception {
        new CliApplication("updtest", new Version(1, 0, 0)).exec(args);
    }

    @TempDir
    Path tmp;

    /**
     * Writes a zip with one entry and returns the same file, so calls can be nested inside
     * expressions.
     */
    private static File zip(File zip, String name, String content) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    /**
     * The launcher is a shell script, which cannot run on Windows.
     */
    @Test
    @DisabledOnOs(OS.WINDOWS)
    void findsDownloadsAndInstallsOnlyAHigherVersion() throws Exception {
        // Resource.getTmpDir() is shared, so the application gets a name of its own
        String name = "updtest" + ProcessHandle.current().pid();
        // The name the updater is expected to report: <name>-2.0.0-<lowercased platform>.zip.
        String filename = name + "-2.0.0-" + CliApplication.getPlatform().name().toLowerCase() + ".zip";
        Path repo = Files.createDirectories(tmp.resolve("repo/co-zip"));
        // The version file holds the new version and a text, separated by ";".
        Files.writeString(repo.resolve(name + ".version"), "2.0.0;Neue Version\n");
        // the launcher in the zip only writes down how the updater starts it
        zip(repo.resolve(filename).toFile(), name, "#!/bin/sh\necho \"$@\" > \"$0.args\"\n");
        File tmpDir = Resource.getTmpDir();
        File launcher = new File(tmpDir, name), zip = new File(tmpDir, filename), args = new File(tmpDir, name + ".args");
        // Port 0 lets the system pick a free port, which the URL below reads back from the server.
        HttpServer server = NexusStandIn.start(0, tmp.resolve("repo"), null);
        System.setProperty(CliApplicationUpdater.REPOSITORY_URL_PROPERTY,
                "http://localhost:" + server.getAddress().getPort() + "/co-zip/");
        try {
            CliApplicationUpdater current = new CliApplicationUpdater(new CliApplication(name, new Version(2, 0, 0)));
            current.checkForUpdate();
            // An equal version is not an update.
            assertFalse(current.hasUpdate());

            CliApplicationUpdater updater = new CliApplicationUpdater(new CliApplication(name, new Version(1, 9, 9)));
            updater.checkForUpdate();
            assertEquals(new Version(2, 0, 0), updater.getNewVersion());
            assertEquals(filename, updater.getFilename());
            updater.downloadUpdate();
            assertArrayEquals(Files.readAllBytes(repo.resolve(filename)), Files.readAllBytes(zip.toPath()));
            updater.installUpdate();
            // The launcher runs as its own process, so the test polls up to 100 times at 100 ms,
            // about 10 s, until the args file has content.
            for (int i = 0; i < 100 && args.length() == 0; i++) {
                Thread.sleep(100);
            }
            // The launcher must be called with the update command, the downloaded zip's absolute
            // path and the canonical application home, in that order.
            assertEquals(CliApplicationUpdater.CMD_HANDLE_APP_UPDATE + " " + zip.getAbsolutePath() + " "
                    + Resource.getApplicationHome().getCanonicalPath() + "\n", Files.readString(args.toPath()));
        } finally {
            // These files live in the shared tmp directory, outside @TempDir, so they are removed
            // by hand.
            System.clearProperty(CliApplicationUpdater.REPOSITORY_URL_PROPERTY);
            server.stop(0);
            launcher.delete();
            zip.delete();
            args.delete();
        }
    }

    /**
     * Starts this class's main in a new JVM with the running Java and class path, passing the
     * update command, the zip and the target folder, and returns the exit code; inheritIO shows
     * the child's output in the test log.
     */
    private int run(File zip, File dir) throws Exception {
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CliApplicationUpdaterTest.class.getName(),
                CliApplicationUpdater.CMD_HANDLE_APP_UPDATE, zip.getPath(), dir.getPath())
                .inheritIO().start().waitFor();
    }

    @Test
    void updateCommandUnzipsIntoTheGivenFolder() throws Exception {
        File dir = Files.createDirectory(tmp.resolve("app")).toFile();
        File zip = zip(tmp.resolve("neu.zip").toFile(), "neu.txt", "Version 2");
        assertEquals(0, run(zip, dir));
        assertEquals("Version 2", Files.readString(dir.toPath().resolve("neu.txt")));

        File noZip = Files.writeString(tmp.resolve("neu.txt"), "kein zip").toFile();
        File empty = Files.createDirectory(tmp.resolve("leer")).toFile();
        // A non-zip file must end the child with a non-zero code and leave the target folder
        // empty.
        assertNotEquals(0, run(noZip, empty));
        assertEquals(0, empty.list().length);
    }
}
