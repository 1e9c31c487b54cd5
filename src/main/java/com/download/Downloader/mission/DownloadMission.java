package com.download.Downloader.mission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One download of a URL into a folder and file name. With threadCount above 1 and a server that
 * answers a Range request with 206, the file is fetched in that many byte ranges at once, each on
 * its own thread; otherwise it comes as one stream.
 */
public class DownloadMission {

    /** Listeners are called on the download threads. */
    public interface DownloadTaskListener {
        void onFinish(DownloadMission mission);

        void onProgressUpdate(DownloadMission mission, long done, long total);

        void onPaused(DownloadMission mission);

        /** statusCode: the server's HTTP status, or -1 when the connection or file failed. */
        void onError(DownloadMission mission, int statusCode);
    }

    public long id;
    public String fileName;
    public String url;
    public String savePath;
    public byte[] thumbnail;
    public String vid;
    public String state;
    public volatile long finishedSize;
    public boolean restored;
    public int threadCount = 1;
    /** Total bytes, -1 while unknown. */
    public volatile long length = -1;
    public volatile boolean running;
    public volatile boolean finished;
    /** 0, or the statusCode of the error that stopped the mission. */
    public volatile int errCode;

    private final List<DownloadTaskListener> listeners = new CopyOnWriteArrayList<>();
    private int partsLeft;

    public DownloadMission(String fileName, String url, String savePath, byte[] thumbnail, String vid) {
        this.fileName = fileName;
        this.url = url;
        this.savePath = savePath;
        this.thumbnail = thumbnail;
        this.vid = vid;
    }

    public void addListener(DownloadTaskListener listener) {
        listeners.add(listener);
    }

    public File getFile() {
        return new File(savePath, fileName);
    }

    /** Starts (or starts again from the beginning) unless running or finished. */
    public synchronized void start() {
        if (running || finished) return;
        running = true;
        errCode = 0;
        finishedSize = 0;
        state = "DOWNLOADING";
        new Thread(new Runnable() {
            @Override
            public void run() {
                probe();
            }
        }).start();
    }

    /** Stops the part threads after their current read. */
    public void pause() {
        synchronized (this) {
            if (!running) return;
            running = false;
            state = "PAUSE";
        }
        for (DownloadTaskListener l : listeners) l.onPaused(this);
    }

    private HttpURLConnection open(long from, long to) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Range", "bytes=" + from + "-" + (to < 0 ? "" : String.valueOf(to)));
        return connection;
    }

    /** Asks for the whole file as a range; a 206 answer means the server can serve parts. */
    private void probe() {
        try {
            getFile().getParentFile().mkdirs();
            HttpURLConnection connection = open(0, -1);
            int code = connection.getResponseCode();
            if (code >= 400) {
                fail(code);
                return;
            }
            length = connection.getContentLengthLong();
            try (RandomAccessFile file = new RandomAccessFile(getFile(), "rw")) {
                file.setLength(Math.max(length, 0));
            }
            int parts = code == HttpURLConnection.HTTP_PARTIAL && length > 0 ? threadCount : 1;
            partsLeft = parts;
            if (parts == 1) {
                download(connection, 0);
                return;
            }
            connection.disconnect();
            long size = length / parts;
            for (int i = 0; i < parts; i++) {
                final long from = i * size, to = i == parts - 1 ? length - 1 : from + size - 1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection partConnection = open(from, to);
                            if (partConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) fail(partConnection.getResponseCode());
                            else download(partConnection, from);
                        } catch (IOException e) {
                            fail(-1);
                        }
                    }
                }).start();
            }
        } catch (IOException e) {
            fail(-1);
        }
    }

    private void download(HttpURLConnection connection, long offset) throws IOException {
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(getFile(), "rw")) {
            out.seek(offset);
            int n;
            while (running && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                long done;
                synchronized (this) {
                    done = finishedSize += n;
                }
                for (DownloadTaskListener l : listeners) l.onProgressUpdate(this, done, length);
            }
        }
        synchronized (this) {
            if (!running || --partsLeft > 0) return;
            running = false;
            finished = true;
            length = finishedSize;
            state = "FINISHED";
        }
        for (DownloadTaskListener l : listeners) l.onFinish(this);
    }

    /** Reports the first error only; the other parts stop on the cleared running flag. */
    private void fail(int statusCode) {
        synchronized (this) {
            if (!running) return;
            running = false;
            errCode = statusCode;
            state = "FAILED";
        }
        for (DownloadTaskListener l : listeners) l.onError(this, statusCode);
    }
}
