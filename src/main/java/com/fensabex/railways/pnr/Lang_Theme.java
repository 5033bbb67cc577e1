/*
 * Lets the user pick a language, English or Hindi, and a theme, light or dark, then saves both and
 * moves on to MainActivity. Each option row only toggles which tick image of its pair is visible,
 * and those visibilities are the selection state that the confirm handler reads back. On confirm
 * the choices go to shared preferences, the app locale is switched at once, and this screen
 * finishes.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import java.util.Locale;

public class Lang_Theme extends AppCompatActivity {
    private LinearLayout ll_english, ll_hindi, ll_confirm,ll_light,ll_dark;
    Configuration config;
    private ImageView tick_english, tick_hindi, tick_light, tick_dark;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lang_theme);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        prefs= getSharedPreferences("appnextstudio.trainlivelocation", MODE_PRIVATE);
        config = getBaseContext().getResources().getConfiguration();
        ll_english=(LinearLayout)findViewById(R.id.ll_english);
        ll_hindi=(LinearLayout)findViewById(R.id.ll_hindi);
        ll_confirm=((LinearLayout) findViewById(R.id.ll_confirm));
        ll_light=(LinearLayout)findViewById(R.id.ll_light);
        ll_dark=(LinearLayout)findViewById(R.id.ll_dark);
        tick_english=((ImageView) findViewById(R.id.tick_english));
        tick_hindi=((ImageView)findViewById(R.id.tick_hindi));
        tick_light=((ImageView)findViewById(R.id.tick_light));
        tick_dark=((ImageView)findViewById(R.id.tick_dark));
        // Ticks always start on English and light, whatever is stored, so confirming without any
        // taps saves "en" and "light".
        tick_english.setVisibility(View.VISIBLE);
        tick_hindi.setVisibility(View.INVISIBLE);
        tick_light.setVisibility(View.VISIBLE);
        tick_dark.setVisibility(View.INVISIBLE);

        ll_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tick pairs stay mutually exclusive: each click shows one tick and hides the
                // other, so exactly one per pair is visible when confirm reads them.
                tick_english.setVisibility(View.VISIBLE);
                tick_hindi.setVisibility(View.INVISIBLE);

            }
        });
        ll_hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_english.setVisibility(View.INVISIBLE);
                tick_hindi.setVisibility(View.VISIBLE);
            }
        });
        ll_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_light.setVisibility(View.VISIBLE);
                tick_dark.setVisibility(View.INVISIBLE);
            }
        });
        ll_dark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tick_light.setVisibility(View.INVISIBLE);
                tick_dark.setVisibility(View.VISIBLE);

            }
        });
        ll_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theme,lng;
                // A visible English tick maps to "en" and anything else to "hi"; likewise a
                // visible light tick gives "light", otherwise "dark".
                if(tick_english.getVisibility()==View.VISIBLE){
                    lng = "en";
                }else{
                    lng = "hi";
                }
                if(tick_light.getVisibility()==View.VISIBLE){
                    theme = "light";
                }else{
                    theme = "dark";
                }
                Intent intent=new Intent(getApplicationContext(),MainActivity.class);

                // Each value is written with its own synchronous commit, and first_time is set to
                // true along with the choices, all before MainActivity starts.
                prefs.edit().putString("theme",theme).commit();
                prefs.edit().putBoolean("first_time", true).commit();
                prefs.edit().putString("lang", lng).commit();

                // The locale is set as the default and applied to the base context's resources, so
                // screens started after this one load strings for the chosen language.
                Locale locale = new Locale(lng);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());

                // Finishing after starting MainActivity removes this screen from the back stack,
                // so Back does not return here.
                startActivity(intent);
                finish();
            }
        });

    }
}
