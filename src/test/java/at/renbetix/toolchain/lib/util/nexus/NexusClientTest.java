package at.renbetix.toolchain.lib.util.nexus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import nexus.NexusStandIn;

class NexusClientTest {

    @TempDir
    Path tmp;

    /**
     * Points the client at the server's /repository/raw path on its chosen port; the open server
     * is used with user and password both null.
     */
    private static NexusClient client(HttpServer server, String username, String password) throws IOException {
        NexusClient client = new NexusClient(new URL("http://localhost:" + server.getAddress().getPort() + "/repository/raw"));
        client.setUsername(username);
        client.setPassword(password);
        return client;
    }

    private void roundTrip(NexusClient client, File file, byte[] bytes) throws IOException {
        // Uploads into folder "a/b"; the download path shows that the file keeps its name
        // daten.bin there.
        client.upload("a/b", file);
        File back = client.download("a/b/daten.bin", tmp.resolve("back/daten.bin").toFile(), true);
        assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));
        assertThrows(FileNotFoundException.class, () -> client.download("a/b/fehlt.bin", tmp.resolve("x").toFile(), true));
        client.close();
    }

    @Test
    void uploadsAndDownloadsTheSameBytesWithAndWithoutCredentials() throws IOException {
        byte[] bytes = new byte[100_000];
        // The fixed seed 7 gives the same 100000 bytes on every run.
        new Random(7).nextBytes(bytes);
        File file = Files.write(tmp.resolve("daten.bin"), bytes).toFile();
        HttpServer open = NexusStandIn.start(0, tmp.resolve("open"), null);
        // Each server gets its own folder, so the secured round trip cannot read what the open one
        // stored.
        HttpServer secured = NexusStandIn.start(0, tmp.resolve("secured"), "admin:geheim");
        try {
            roundTrip(client(open, null, null), file, bytes);
            roundTrip(client(secured, "admin", "geheim"), file, bytes);
            NexusClient anonymous = client(secured, null, null);
            assertThrows(IOException.class, () -> anonymous.upload("c", file));
            anonymous.close();
        } finally {
            open.stop(0);
            secured.stop(0);
        }
    }
}
