/*
 * Checks the package catalogue rules against local HTTP servers: manifest JSON mapped to
 * ColoringPackageInfo, filtering by launch step, a non-JSON manifest, cancelling a download and
 * unpacking a zip. Each test that starts a server points the JVM's http proxy settings at it and
 * registers a stop action. The @After method runs those actions, so servers shut down even when an
 * assertion fails.
 */
package com.renvinor.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvinor.coloring.ui.support.Utils;
import com.sun.net.httpserver.HttpServer;

import org.cyvevan.JsonMapper;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import packageserver.PackageServer;

/** The rules under the packages screens: manifest mapping, launch steps, unpacking, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class PackagesRulesTest {
    /**
     * JUnit builds a new instance for each test, so this list holds only the stop actions of the
     * current test.
     */
    private final List<Runnable> stops = new ArrayList<>();

    @After
    public void stopServers() {
        stops.forEach(Runnable::run);
    }

    private void proxyTo(int port) {
        // These are JVM-wide system properties, so HTTP connections made anywhere in the process
        // after this call that use the default proxy go to this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void mapsTheManifestFieldsAndLeavesMissingKeysEmpty() throws Exception {
        List<ColoringPackageInfo> packages = new JsonMapper().jsonDecode(new JSONArray(
                "[{\"id\":\"ships\",\"name\":\"Ships\",\"name_ru\":\"Корабли\",\"arch_link\":\"http://a/ships.zip\","
                        + "\"icon_link\":\"http://a/i.png\",\"size_mb\":1.5,\"step\":2},{\"id\":\"maps\"}]"),
                ColoringPackageInfo.class);
        ColoringPackageInfo ships = packages.get(0);
        // size_mb 1.5 comes back as the string 1.5, and snake_case keys such as name_ru and
        // arch_link map to getNameRu and getArchLink.
        assertEquals(Arrays.asList("ships", "Ships", "Корабли", "http://a/ships.zip", "http://a/i.png", "1.5"),
                Arrays.asList(ships.getId(), ships.getName(), ships.getNameRu(), ships.getArchLink(),
                        ships.getIconLink(), ships.getSizeMb()));
        assertEquals(2, ships.getLaunchStep());
        // The second object carries only an id: a missing string field stays null and a missing
        // step reads as 0.
        assertNull(packages.get(1).getName());
        assertEquals(0, packages.get(1).getLaunchStep());
    }

    @Test
    public void keepsThePackagesWhoseStepTheLaunchCountReachedAndLearnsTheirNames() throws Exception {
        // The server is asked for port 0, and the port it reports through getPort is what the
        // proxy settings use.
        PackageServer server = new PackageServer(0, new File("stubs/packages"));
        stops.add(server::stop);
        proxyTo(server.getPort());
        List<ColoringPackageInfo> all = PackagesDownloader.getAvailablePackages();
        assertEquals(2, all.size());
        assertEquals(1, ColoringApplication.getInstance().getLaunchCount());
        List<ColoringPackageInfo> shown = Utils.filterByLaunchStep(all);
        // With a launch count of 1, only cannons passes the filter out of the two packages.
        assertEquals(1, shown.size());
        assertEquals("cannons", shown.get(0).getId());
        // Fetching the catalogue also fills the display-name dictionary, so the id treasure
        // resolves to Treasure.
        assertEquals("Treasure", ColoringApplication.getInstance().getDisplayNameDictionary().getNameDependsLocale("treasure"));

        // A stored count of 3 lets the second package through as well. commit writes
        // synchronously, so the next filter call sees it.
        ColoringApplication.getInstance().getPreferences().edit().putInt("LAUNCH_COUNT_KEY", 3).commit();
        assertEquals(2, Utils.filterByLaunchStep(all).size());
    }

    @Test
    public void aManifestThatIsNotJsonIsAnIOException() throws Exception {
        // Port 0 lets the JDK server bind a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 200 with an HTML body, so the request itself succeeds and only the
        // parsing can fail.
        server.createContext("/", exchange -> {
            byte[] body = "<html>moved</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        stops.add(() -> server.stop(0));
        proxyTo(server.getAddress().getPort());
        try {
            PackagesDownloader.getAvailablePackages();
            fail("not JSON");
        } catch (IOException expected) {
        }
    }

    @Test
    public void cancellingDuringADownloadRemovesThePartialFiles() throws Exception {
        PackageServer server = new PackageServer(0, new File("stubs/packages"));
        stops.add(server::stop);
        proxyTo(server.getPort());
        final PackagesDownloader downloader = new PackagesDownloader();
        // Cancelling from the per-package progress callback, before the first package completes,
        // must leave the returned list empty.
        List<File> files = downloader.download(PackagesDownloader.getAvailablePackages(),
                new PackagesDownloader.ProgressUpdater() {
                    @Override
                    public void onSingleProgressUpdated(int progress) {
                        downloader.markCancelled(); // the user cancels while the first package comes
                    }

                    @Override
                    public void onFullProgressUpdated(int progress) {
                    }
                });
        assertTrue(files.isEmpty());
        // The downloaded folder is expected to exist and be empty, so a cancelled package leaves
        // no partial files behind.
        assertEquals(0, new File(ColoringApplication.getInstance().getExternalOrThrow(), "downloaded").list().length);
    }

    @Test
    public void unpacksIntoItsFolderAndRefusesAnEntryOutsideIt() throws Exception {
        File dir = ColoringApplication.getInstance().getExternalOrThrow();
        File zip = new File(dir, "evil.zip");
        // Closing the stream before unpacking writes the zip's central directory; the entries
        // carry no data, so each file is empty.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ships/"));
            out.putNextEntry(new ZipEntry("ships/a.svg"));
            // The unpacker has to create maps/old from the entry's own path, because no directory
            // entry comes before it.
            out.putNextEntry(new ZipEntry("maps/old/b.svg")); // no folder entries before it, as many tools write
            // This entry resolves two levels above target, which puts it in dir itself.
            out.putNextEntry(new ZipEntry("ships/../../outside.svg"));
        }
        File target = new File(dir, "packages");
        target.mkdirs();
        try {
            Utils.unpackZip(zip, target);
            fail("unpacked outside");
        } catch (IOException expected) {
        }
        // The entries before the refused one are already on disk. The IOException stops the
        // unpacking without removing them, and nothing lands in dir.
        assertTrue(new File(target, "ships/a.svg").exists());
        assertTrue(new File(target, "maps/old/b.svg").exists());
        assertFalse(new File(dir, "outside.svg").exists());
    }
}
