package com.download.fvd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.download.Downloader.util.FileUtils;
import com.download.fvd.adapter.LanguageAdapter;
import com.download.fvd.networkchecker.NetworkChecker;
import com.download.fvd.task.MediaItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Takes a media link, typed in or shared from another app (SEND text/plain), asks the video site
 * for that video's formats and opens MusicFormateActivity with them. The site's address is the
 * "url" of the "video_site" preferences, else R.string.video_site_url. Below the link box, the
 * language list: a tap saves that language and restarts the screen.
 */
public class MainActivity extends AppCompatActivity {

    /** Whether the device had a network when a screen last checked; read before Play and Download. */
    public static boolean networkAvailable;

    private EditText linkView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        networkAvailable = NetworkChecker.isNetworkAvailable(this);
        linkView = (EditText) findViewById(R.id.link);
        findViewById(R.id.get_formats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFormats(linkView.getText().toString().trim());
            }
        });
        ((ListView) findViewById(R.id.languages)).setAdapter(new LanguageAdapter(this, getResources().getStringArray(R.array.languages)));
        String shared = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && shared != null) {
            linkView.setText(shared.trim());
            getFormats(shared.trim());
        }
    }

    /** Asks the site on a background thread; opens the format screen, or shows a toast. */
    private void getFormats(final String link) {
        networkAvailable = NetworkChecker.isNetworkAvailable(this);
        if (!networkAvailable || link.isEmpty()) {
            Toast.makeText(this, getString(networkAvailable ? R.string.no_search_result : R.string.error_network), Toast.LENGTH_SHORT).show();
            return;
        }
        final String site = getSharedPreferences("video_site", MODE_PRIVATE).getString("url", getString(R.string.video_site_url));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MediaItem> videos = new ArrayList<>(), audios = new ArrayList<>();
                int error = R.string.no_search_result;
                try {
                    JSONObject info = new JSONObject(get(site + "/info?url=" + URLEncoder.encode(link, "UTF-8")));
                    JSONArray formats = info.getJSONArray("formats");
                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject format = formats.getJSONObject(i);
                        MediaItem item = new MediaItem(info.getString("title"), format.getString("url"), format.getString("quality"),
                                format.getString("suffix"), info.optString("thumbnail"), info.getString("id"));
                        (FileUtils.isAudioFile("." + item.getFileSuffix()) ? audios : videos).add(item);
                    }
                } catch (java.io.FileNotFoundException e) {
                    // 404: the site has no such video
                } catch (Exception e) {
                    error = R.string.error_network;
                }
                final int message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The format screen shows the first video format's title, so it needs one.
                        if (videos.isEmpty()) {
                            Toast.makeText(MainActivity.this, getString(message), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(MainActivity.this, MusicFormateActivity.class);
                        intent.putExtra("musicFormateDataVideo", videos);
                        intent.putExtra("musicFormateDataAudio", audios);
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
