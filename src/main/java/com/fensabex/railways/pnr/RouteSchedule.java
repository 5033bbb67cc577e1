/*
 * Lets the user enter or pick a train and sends the choice on to the next screen. onCreate refills
 * the field from the "src5" preference and loads suggestions from column 4 of the DataAdapter
 * train cursor. It also makes a tap on the field's right-hand drawable clear the text.
 * submit(View) saves the trimmed text under "src5" and "traincode" in the shared preference file,
 * then starts TimeTable or RouteScheduleResult depending on that text.
 */
package com.fensabex.railways.pnr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import appnextstudio.trainlivelocation.R;

import com.railway.db.DataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen for a train by name. The chosen text is saved to preferences; a picked suggestion
 * opens TimeTable, and any other text opens the schedule search (RouteScheduleResult).
 */
public class RouteSchedule extends BaseActivity
{
	protected static final String TAG = RouteSchedule.class.getSimpleName();

	AutoCompleteTextView trainname;
	
	SharedPreferences prefs;
	boolean ad12;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtrainshedule);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.rs_details));
		prefs=getSharedPreferences("appnextstudio.trainlivelocation",MODE_PRIVATE);
		trainname=(AutoCompleteTextView)findViewById(R.id.trainname);
		// The field is empty on first launch, before submit has saved any value.
		trainname.setText(prefs.getString("src5", ""));
		
		// Touching the right-hand drawable clears the field
		trainname.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables() returns left, top, right and bottom, so index 2 is the
				// right-hand drawable.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The clear zone is the rightmost strip as wide as the drawable: with a 600 px
					// field and a 48 px icon, x below 552 edits normally and x from 552 clears.
					if (event.getX() < (trainname.getWidth() - trainname
							.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds()
							.width())) {

						return false;
					} else {
						trainname.getText().clear();
						// Returning true consumes the press, so it is not also handled as an
						// editing touch.
						return true;
					}
				}
				return false;
			}
		});
		try
		{
		List<String> trainNames = new ArrayList<String>();
		
		DataAdapter database = new DataAdapter(this);
		database.createDatabase();
		database.open();
		Cursor cr = database.getTrainname();
		if (cr != null)
		{
			// The do-while reads before its first moveToNext, so getTrainname must return null or
			// a cursor already on a row.
			do
			{
				trainNames.add(cr.getString(4));
				System.out.println("get station:::::::::::::::" + cr.getString(4));
			} while (cr.moveToNext());
			cr.close();
		}
		database.close();
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, trainNames);
		// Suggestions appear after one typed character.
		trainname.setThreshold(1);
		trainname.setAdapter(adp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the whole string parses as an int: "12951" gives true, while "12951A"
	 * and "99999999999" (beyond int range) give false.
	 */
	public static boolean isInteger(String string)
	{
		try
		{
			Integer.parseInt(string);
			return true;
		} catch (NumberFormatException nfe)
		{
			return false;
		} catch (NullPointerException npe)
		{
			return false;
		}

	}

	@Override
	public void onBackPressed()
	{

		super.onBackPressed();
	}

	public void submit(View v)

	{

		Intent showResult = new Intent(this, TimeTable.class);
		// commit() writes synchronously, so both values are stored before the next screen starts;
		// "src5" refills this field on the next visit.
		prefs.edit().putString("src5", trainname.getText().toString().trim()).commit();
		prefs.edit().putString("traincode", trainname.getText().toString().trim()).commit();
		// Text without a hyphen (a typed number or name) opens the schedule search; an empty field opens nothing.
		if ((trainname.getText().toString().trim().contains("-")))
		{
			startActivity(showResult);
		}
		else if (trainname.getText().toString().trim().length() > 0)
		{
			// The trimmed text goes along as the "trainname" extra, which RouteScheduleResult
			// posts as its search term.
			startActivity(new Intent(this, RouteScheduleResult.class).putExtra("trainname", trainname.getText().toString().trim()));
		}
	}

	
}
