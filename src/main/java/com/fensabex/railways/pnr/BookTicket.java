/*
 * Collects the user's login name and password for the booking site, prefilled from shared
 * preferences. A tap on the name field's right-hand icon clears it. submit saves the trimmed name
 * and starts AddTrainDetails, passing the password along with the intent.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

public class BookTicket extends BaseActivity {



    EditText username,password;
    SharedPreferences prefs;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_book_ticket);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar =getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.book_ticket));
        // BookTicketResult reads this same preferences file and takes the saved username from it
        // to fill the site's login form.
        prefs = getSharedPreferences("appnextstudio.trainlivelocation",MODE_PRIVATE);
        username=findViewById(R.id.username);
        password=findViewById(R.id.password);
        username.setText(prefs.getString("username", ""));
        // Absent keys leave the fields empty.
        password.setText(prefs.getString("password", ""));
        username.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand slot. The layout must set a
                // drawable there, or getBounds below throws on null.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch on the right drawable clears the field
                    if(event.getX() >= (username.getWidth() - username.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        username.getText().clear();
                        return true;
                    }
                }
                return false;
            }
        });

    }
    /**
     * Both values are trimmed before use. commit writes synchronously, so the name is stored
     * before the next screen starts.
     */
    public void submit(View view){
        Intent intent=new Intent(BookTicket.this,AddTrainDetails.class);
        prefs.edit().putString("username",username.getText().toString().trim()).commit();
        // The password is not kept on disk (a copy saved before is removed); it goes on with the intent.
        prefs.edit().remove("password").commit();
        intent.putExtra("password",password.getText().toString().trim());
        startActivity(intent);
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
