/*
 * Covers the two download interfaces, LoadZip and DownLoadApk, against an HTTP server on loopback.
 * The server is started before each test, its paths are registered with serve, and it is stopped
 * afterwards. LoadZip has to report download and unzip progress in order, unpack the entries
 * inside the game folder only, and delete the archive. DownLoadApk has to save the file and open
 * the installer only when the file's signatures match the installed app's. Setup records which
 * files the test will create, so teardown removes exactly those.
 */
package com.mivadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The preload path from launch plus the game URL's scheme, host and directory; this is the
     * folder where LoadZip unpacks.
     */
    private static final File GAME_DIR = new File("/sdcard/egretGameZS_22/.game/20200817/https/tool.egret-labs.org/Weiduan/game/");
    private HttpServer server;
    private List<File> written;
    private MainActivity activity;

    @Before
    public void startServerAndApp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Climbs to the highest ancestor of GAME_DIR that does not yet exist. For example, if
        // /sdcard exists but egretGameZS_22 does not, top ends up as /sdcard/egretGameZS_22.
        File top = GAME_DIR;
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        // The loop leaves top as an existing folder only when GAME_DIR itself already exists. In
        // that case only the two entries the test writes are listed for removal; otherwise the
        // whole tree the test creates is removed.
        written = top.exists() ? List.of(new File(GAME_DIR, "index.html"), new File(GAME_DIR, "res")) : List.of(top);
        activity = Host.launch(true, true).get();
    }

    @After
    public void removeWhatTheTestWrote() throws IOException {
        server.stop(0);
        for (File file : written) {
            if (file.exists()) {
                try (Stream<Path> tree = Files.walk(file.toPath())) {
                    // Reverse order puts children before their parents, so each folder is empty by
                    // the time it is deleted. Files.walk holds the directory open until the stream
                    // is closed.
                    tree.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
    }

    /**
     * Serves body with status 200 and its exact length at path, then returns the full URL. A path
     * that was never registered gets a 404 from the server.
     */
    private String serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Adds up the integers that follow "NAME " in the matching answers. For example,
     * "DownLoadProgress 4096" and "DownLoadProgress 1200" sum to 5296. A suffix that is not an
     * integer throws.
     */
    private static int sum(List<String> answers, String name) {
        return answers.stream().filter(a -> a.startsWith(name + " ")).mapToInt(a -> Integer.parseInt(a.substring(name.length() + 1))).sum();
    }

    @Test
    public void loadZipDownloadsAndUnzipsIntoTheGameFolderOnly() throws IOException {
        byte[] index = "<html>game</html>".getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[10_000];
        Arrays.fill(data, (byte) 'x');
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The archive holds a file, a directory entry, a file inside that directory, and
            // "../escape.txt", which would land outside the target folder.
            for (Object[] entry : new Object[][] {{"index.html", index}, {"res/", new byte[0]}, {"res/data.txt", data}, {"../escape.txt", index}}) {
                out.putNextEntry(new ZipEntry((String) entry[0]));
                out.write((byte[]) entry[1]);
            }
        }
        String url = serve("/game.zip", zip.toByteArray());

        List<String> answers = Host.call(activity, "LoadZip", url);

        // Runs of the same answer name collapse into one, so repeated progress answers reduce to
        // the sequence of phases.
        List<String> names = new ArrayList<>();
        for (String answer : answers) {
            String name = answer.split(" ")[0];
            if (names.isEmpty() || !names.get(names.size() - 1).equals(name)) {
                names.add(name);
            }
        }
        // DownLoadZipSize appears twice: first with the download size, then with the unzip total.
        assertEquals(Arrays.asList("DownLoadZipSize", "DownLoadProgress", "DownLoadComplete", "DownLoadZipSize",
                "DownLoadUnZipProgress", "unZipComplete"), names);
        assertEquals("DownLoadZipSize " + zip.size(), answers.get(0));
        assertEquals(zip.size(), sum(answers, "DownLoadProgress"));
        int complete = answers.indexOf("DownLoadComplete " + url);
        assertTrue(complete > 0);
        // The unzip total is the sum of the entry sizes, escape.txt included even though it is
        // never written: 17 + 17 + 10000 = 10034.
        assertEquals("DownLoadZipSize " + (2 * index.length + data.length), answers.get(complete + 1));
        assertArrayEquals(index, Files.readAllBytes(new File(GAME_DIR, "index.html").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File(GAME_DIR, "res/data.txt").toPath()));
        // "../escape.txt" resolves to GAME_DIR's parent, and nothing may be written there.
        assertFalse(new File(GAME_DIR.getParentFile(), "escape.txt").exists());
        // After a successful unzip, the downloaded archive must be gone.
        assertArrayEquals(new String[0], GAME_DIR.list((dir, name) -> name.endsWith(".zip")));

        // /missing.zip matches no server context, so the download is refused with a 404.
        List<String> refused = Host.call(activity, "LoadZip", url.replace("/game.zip", "/missing.zip"));
        assertEquals("a refused download is neither complete nor unzipped", 1, refused.size());
        // A partial archive is deleted here because teardown removes only index.html and res when
        // GAME_DIR existed before the test.
        for (File left : GAME_DIR.listFiles((dir, name) -> name.endsWith(".zip"))) {
            left.delete();
        }
    }

    @Test
    public void downLoadApkSavesTheUpdateAndOpensTheInstallerOnlyForTheSameSignatures() throws Exception {
        byte[] apk = new byte[3000];
        Arrays.fill(apk, (byte) 7);
        String url = serve("/update.apk", apk);
        // DownLoadApk saves into the app's external files folder under this fixed name.
        File file = new File(activity.getExternalFilesDir(null), "xxsrUpdate.apk");

        List<String> answers = Host.call(activity, "DownLoadApk", url);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("DownLoadZipSize 3000", answers.get(0));
        assertEquals(3000, sum(answers, "DownLoadProgress"));
        // Robolectric has no archive info for the file, so the app sees no signatures and starts
        // nothing.
        assertNull("a file with no signatures opens no installer", shadowOf(activity).getNextStartedActivity());

        // Robolectric reads no signed APK's signatures: the device is told those of the file and of the app
        PackageManager pm = activity.getPackageManager();
        PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), 0);
        // The installed app gets the signature bytes 1,2,3 and the downloaded file gets 4,5,6; the
        // mismatch must keep the installer closed.
        installed.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        shadowOf(pm).installPackage(installed);
        PackageInfo archive = new PackageInfo();
        archive.packageName = activity.getPackageName();
        archive.signatures = new Signature[] {new Signature(new byte[] {4, 5, 6})};
        shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        Host.call(activity, "DownLoadApk", url);
        assertNull("other signatures open no installer", shadowOf(activity).getNextStartedActivity());

        // The file now shares the app's signature array, so the installer opens with ACTION_VIEW,
        // the file's URI and the APK MIME type.
        archive.signatures = installed.signatures;
        Host.call(activity, "DownLoadApk", url);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
