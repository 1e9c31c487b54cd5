/*
 * Shows each language name as a radio button and rewrites the stored app language when one is
 * tapped. getView reads the "lang" code from the default shared preferences on every bind, maps it
 * to a display name and checks the row whose text matches it. A tap stops SongService if it is
 * running and maps the row's name back to a code. After 200 ms it rewrites the preferences,
 * restarts the activity with its own intent and ends the process, so the new language takes effect
 * on relaunch.
 */
package com.download.fvd.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.download.MusicPlayer.data.MediaUtils;
import com.download.MusicPlayer.service.SongService;
import com.download.fvd.activity.MainActivity;
import com.download.fvd.activity.R;

public class LanguageAdapter extends ArrayAdapter<String> {

    /**
     * Reassigned on every getView call, so it only ever holds the button of the row bound last.
     */
    private RadioButton selectedButton;
    private MainActivity activity;
    private LayoutInflater inflater;
    /**
     * -1 means no row has been tapped in this adapter, so the first check in getView leaves every
     * row unchecked until a tap.
     */
    private int selectedPosition = -1;
    private String selectedLanguage;
    private String languages[];
    private String languageName;

    public LanguageAdapter(MainActivity mainActivity, String[] names) {
        super(mainActivity, R.layout.language_adapter, names);
        activity = mainActivity;
        languages = names;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Reports one row for an empty array, otherwise one row per name.
        return ((languages.length == 0) ? 1 : languages.length);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_adapter, parent, false);
        }
            selectedButton = (RadioButton) convertView.findViewById(R.id.radio_btn_lang);
            // Checks the row tapped in this adapter; the stored-preference match further down can
            // also check a row.
            selectedButton.setChecked(position == selectedPosition);
            selectedButton.setTag(position);
            selectedButton.setText(languages[position]);

               // An empty or missing value falls through to the last else and is treated as
               // English.
               languageName = PreferenceManager.getDefaultSharedPreferences(activity).getString("lang","");

            // The match ignores case, so a stored "DE" also becomes "German"; any code outside
            // these seven becomes "English".
            if(languageName.equalsIgnoreCase("en")){
                languageName = "English";
                System.out.println("Check English");
            }
            else if(languageName.equalsIgnoreCase("de")){
                languageName = "German";
                System.out.println("Check German");
            }
            else if(languageName.equalsIgnoreCase("es")){
                languageName = "Spanish";
                System.out.println("Check Spanish");
            }
            else if(languageName.equalsIgnoreCase("fr")){
                languageName = "French";
                System.out.println("Check French");
            }
            else if(languageName.equalsIgnoreCase("hi")){
                languageName = "Hindi";
                System.out.println("Check Hindi");
            }
            else if(languageName.equalsIgnoreCase("pt")){
                languageName = "Portuguese";
                System.out.println("Check Portuguese");
            }
            else if(languageName.equalsIgnoreCase("th")){
                languageName = "Thai";
                System.out.println("Check Thai");
            }

            else{
                languageName = "English";
            }


            // Compares the display name with the row text, ignoring case; with "fr" stored, the
            // row "French" is checked.
            if(languageName.equalsIgnoreCase(languages[position])){
                System.out.println("Check test IFF");
                selectedButton.setChecked(true);
            }


        // A new listener is attached on every bind and captures this call's position; the tag set
        // above holds the same value.
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is stopped before the restart below.
                if (MediaUtils.isServiceRunning(SongService.class.getName(),activity.getApplicationContext())) {
                    activity.getApplicationContext().stopService(new Intent(activity, SongService.class));
                }
                selectedPosition = (Integer) view.getTag();
                // Names other than the seven handled below stay unchanged and are stored as the
                // "lang" value as written.
                selectedLanguage = languages[position];

                if(selectedLanguage.equalsIgnoreCase("English")){
                   selectedLanguage = "en";
                }

                else if(selectedLanguage.equalsIgnoreCase("German")){
                    selectedLanguage = "de";
                }

                else if(selectedLanguage.equalsIgnoreCase("Spanish")){
                    selectedLanguage = "es";
                }

                else if(selectedLanguage.equalsIgnoreCase("French")){
                    selectedLanguage = "fr";
                }

                else if(selectedLanguage.equalsIgnoreCase("Hindi")){
                    selectedLanguage = "hi";
                }

                else if(selectedLanguage.equalsIgnoreCase("Portuguese")){
                    selectedLanguage = "pt";
                }

                else if(selectedLanguage.equalsIgnoreCase("Thai")){
                    selectedLanguage = "th";
                }

                // The Handler posts to the thread that created it, here the UI thread, and runs
                // the restart 200 ms after the tap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                        // clear() removes every key in the default preferences, not just the
                        // language, before the two values are written.
                        editor.clear();
                        // Each commit() writes synchronously; the second commit writes the flag on
                        // top of the first.
                        editor.putString("lang", selectedLanguage).commit();
                        editor.putBoolean("langSelected",true).commit();

                        // Reuses the intent that started the activity, so the relaunch gets the
                        // same action and extras.
                        Intent intent = activity.getIntent();

                        activity.overridePendingTransition(0, 0);
                        activity.finish();

                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.overridePendingTransition(0, 0);
                        activity.startActivity(intent);

                        // Ends the process right after the relaunch is requested; anything held in
                        // memory, including static fields, is lost.
                        System.exit(0);
                    }
                }, 200);
            }

        });

        return convertView;
    }
}
