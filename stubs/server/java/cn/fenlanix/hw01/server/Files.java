// Stand-in for the app's server (test scope): the non-JSON answers (PNG images, the update file, web pages).
package cn.fenlanix.hw01.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * Builds canned non-JSON answers as MockResponse bodies: images are 32-by-32 solid-colour PNGs
 * whose colour comes from the key's hash, pages are a bare title and heading, and the update file
 * is typed as an Android package but is a zip holding only version.txt with the version name, so
 * unlike a real APK it has no AndroidManifest.xml and Android cannot install it.
 */
final class Files {
    private static final int SIZE = 32;

    private Files() {
    }

    /** A small solid PNG whose colour is derived from the key (image name or invite parameters). */
    static MockResponse png(String key) {
        int h = key.hashCode();
        int rgb = (64 + (h & 0x7f)) << 16 | (64 + (h >> 8 & 0x7f)) << 8 | (64 + (h >> 16 & 0x7f));
        return bytes("image/png", png(rgb));
    }

    static byte[] png(int rgb) {
        try {
            byte[] raw = new byte[SIZE * (1 + 3 * SIZE)];
            for (int i = 0; i < raw.length; i++) {
                int col = i % (1 + 3 * SIZE);
                // filter byte 0 at each row start, then R,G,B
                raw[i] = col == 0 ? 0 : (byte) (rgb >> (8 * (2 - (col - 1) % 3)));
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(SIZE);
            hd.writeInt(SIZE);
            hd.write(new byte[]{8, 2, 0, 0, 0}); // 8 bit, RGB
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", idat.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /** The update file: a small zip naming the offered version. */
    static MockResponse apk(String versionName) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(versionName.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes("application/vnd.android.package-archive", out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A tiny page whose title names the path. */
    static MockResponse html(String path) {
        String p = path.replace("&", "&amp;").replace("<", "&lt;");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p + "</title></head><body><h1>"
                        + p + "</h1></body></html>");
    }

    static MockResponse bytes(String type, byte[] b) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(b));
    }
}
