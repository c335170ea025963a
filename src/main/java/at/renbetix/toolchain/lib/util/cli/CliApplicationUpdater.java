/*
 * Self-update for a CliApplication in three calls that must run in order: checkForUpdate,
 * downloadUpdate, installUpdate. The check reads a version file from a remote repository and
 * records the newer version and the matching platform zip name. The download and install steps
 * both read that state and throw IllegalStateException without it. The download saves the zip to
 * the temp dir. The install unpacks the launcher there and starts it with the hidden update
 * command, which CliApplication.handleApplicationUpdate handles by unzipping into the application
 * home.
 */
package at.renbetix.toolchain.lib.util.cli;

import at.renbetix.toolchain.lib.util.Resource;
import at.renbetix.toolchain.lib.util.StringUtil;
import at.renbetix.toolchain.lib.util.Version;
import at.renbetix.toolchain.lib.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CliApplicationUpdater {

    /**
     * Compared with args[0] in CliApplication to recognise the update invocation.
     */
    public static final String CMD_HANDLE_APP_UPDATE = "__handle-application-update__";

    private static final String REPOSITORY_URL = "https://repository.example/nexus/repository/co-zip/";
    /** System property that points the updater at another repository; defaults to REPOSITORY_URL. */
    public static final String REPOSITORY_URL_PROPERTY = "co.repository.url";
    /**
     * Sent as the Authorization header on both the version request and the download request.
     */
    private static final String AUTHORIZATION = "Basic YOUR_CREDENTIALS";
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CliApplicationUpdater.class);

    private final CliApplication _application;

    /**
     * Null until checkForUpdate finds a strictly newer version; hasUpdate depends on it.
     */
    private Version _newVersion;
    private String _filename;

    public CliApplicationUpdater(CliApplication application) {
        _application = application;
    }

    public CliApplication getApplication() {
        return _application;
    }

    public void checkForUpdate() throws IOException {
        // check nexus for available newer version
        final String versionEntry = this.getVersionInfo();
        // A null or empty version entry leaves the state unchanged, so hasUpdate stays false.
        if (versionEntry == null || versionEntry.isEmpty()) {
            LOGGER.debug("checkForUpdate: versionEntry is null or empty");
            return;
        }

        // Group 1 is the version before an optional ";message" suffix, so "2.4.0;new release"
        // gives group 1 "2.4.0".
        final Pattern pattern = Pattern.compile("^(([0-9]+)(\\.([0-9]+)(\\.([0-9]+))?(\\-(.*))?)?)(;(.*))?$",
                Pattern.DOTALL);

        final Matcher matcher = pattern.matcher(versionEntry);

        if (!matcher.matches()) {
            throw new IllegalStateException("format does not match 'n.n.n(;message)': " + versionEntry);
        }

        final Version version = Version.valueOf(matcher.group(1));
        // Only a strictly greater version is recorded; an equal or older one leaves no update.
        if (version.isGreaterThan(_application.getParsedVersion())) {
            _newVersion = version;
            // For an application "tool" whose version prints as 2.4.0 on LINUX, this gives
            // "tool-2.4.0-linux.zip".
            _filename = StringUtil.concat(_application.getName(), "-", _newVersion.toString(), "-",
                    CliApplication.getPlatform().name().toLowerCase(), ".zip");
        }
    }

    public Version getNewVersion() {
        return _newVersion;
    }

    public String getFilename() {
        return _filename;
    }

    public boolean hasUpdate() {
        return _newVersion != null;
    }

    public void downloadUpdate() throws IOException {
        if (!this.hasUpdate()) {
            throw new IllegalStateException("no update available or not checked for update");
        }

        // Saved in the temp dir under the same name that installUpdate later reads.
        final File file = new File(Resource.getTmpDir(), _filename);
        // The base comes from the system property or the default, and the file name is appended
        // directly, so the base must end with a slash.
        final URL url = new URL(System.getProperty(REPOSITORY_URL_PROPERTY, REPOSITORY_URL) + _filename);
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("Authorization", AUTHORIZATION);

        try (ReadableByteChannel rbc = Channels.newChannel(conn.getInputStream());
                FileOutputStream fos = new FileOutputStream(file);) {
            // Long.MAX_VALUE as the count means no length limit cuts the response body short.
            fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
        }
    }

    public void installUpdate() throws IOException {
        if (!this.hasUpdate()) {
            throw new IllegalStateException("no update available or not checked for update");
        }

        final File zip = new File(Resource.getTmpDir(), _filename);

        // The archive is expected to contain a launcher named after the application at its top
        // level.
        ZipUtil.unzip(zip, Resource.getTmpDir());
        // unzip keeps no file modes; without this the launcher can't be started on Linux or macOS
        new File(Resource.getTmpDir(), _application.getName()).setExecutable(true);

        // The launcher is started as a separate process with the token, the zip path and the
        // application home, and is not waited for.
        new ProcessBuilder()
                .command(
                        new File(Resource.getTmpDir(), _application.getName()).getCanonicalPath(),
                        CMD_HANDLE_APP_UPDATE,
                        zip.getAbsolutePath(),
                        Resource.getApplicationHome().getCanonicalPath())
                .start();
    }

    private String getVersionInfo() throws IOException {
        // Requests "<name>.version" from the repository.
        final URL url = new URL(System.getProperty(REPOSITORY_URL_PROPERTY, REPOSITORY_URL) + _application.getName() + ".version");
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod("GET");
        conn.setRequestProperty("Authorization", AUTHORIZATION);

        int responseCode = conn.getResponseCode();

        // Status 200 returns the body, 503 gets its own message, and any other status throws with
        // the code and reason.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            return StringUtil.fromInputStream(conn.getInputStream());
        } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            throw new IllegalStateException("ExampleSoft nexus is currently not available...");
        }

        throw new IllegalStateException("HTTP Status Code: " + responseCode + "; " + conn.getResponseMessage());
    }
}
