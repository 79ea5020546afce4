/*
 * Keeps string values in files under the ACache folder of the app cache directory, one file per
 * key, named from the key's MD5 digest. Each file holds the expiry time in milliseconds, a
 * newline, then the value; an expiry of 0 never expires. put writes and getAsString reads,
 * deleting a file it finds expired. Both go through one shared instance whose file methods are
 * synchronized.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 简单的文件缓存：每个键一个文件，首行为过期时间（毫秒，0 = 不过期）
 */
public class ACache {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (instance == null) {
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    public void put(String key, String value) {
        write(key, value, 0);
    }

    public void put(String key, String value, int saveTimeSecs) {
        // Multiplying by 1000L keeps the sum in long arithmetic; 60 seconds gives an expiry 60000
        // ms after now.
        write(key, value, System.currentTimeMillis() + saveTimeSecs * 1000L);
    }

    private synchronized void write(String key, String value, long expiry) {
        // A null value removes the key's file instead of storing anything.
        if (value == null) {
            file(key).delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write((expiry + "\n" + value).getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 不存在或已过期时为 null */
    public synchronized String getAsString(String key) {
        File f = file(key);
        if (!f.exists()) return null;
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[(int) f.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) break;
                n += r;
            }
            String s = new String(buf, 0, n, UTF8);
            int nl = s.indexOf('\n');
            // A file without a newline makes substring throw, and the catch below then returns
            // null.
            long expiry = Long.parseLong(s.substring(0, nl));
            if (expiry != 0 && expiry < System.currentTimeMillis()) {
                f.delete();
                return null;
            }
            return s.substring(nl + 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps a key to its file name: the 32 hex digits of its MD5 digest, or the key's hashCode in
     * decimal if the digest can't be made.
     */
    private File file(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8))) {
                sb.append(String.format("%02x", b));
            }
            return new File(dir, sb.toString());
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}
