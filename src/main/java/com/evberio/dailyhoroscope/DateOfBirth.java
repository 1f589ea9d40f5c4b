/*
 * Activity where the user picks a birth date; the button turns that date into a sun sign and opens
 * TodayHoroscope with the sign in the SunSign extra.
 */
package com.evberio.dailyhoroscope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

public class DateOfBirth extends Activity {
	private static final String[] SIGNS = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini",
			"Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
	private static final int[] LAST_DAYS = {20, 18, 20, 20, 21, 21, 23, 23, 23, 23, 22, 22};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_of_birth);
		final DatePicker picker = (DatePicker) findViewById(R.id.date_of_birth);
		findViewById(R.id.show_horoscope).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int month = picker.getMonth();
				// Months are zero-based, and a day past LAST_DAYS[month] moves to the next sign,
				// so December gets a second Capricorn at index 12; April 21 is month 3, 21 > 20,
				// so Taurus.
				String sign = SIGNS[picker.getDayOfMonth() > LAST_DAYS[month] ? month + 1 : month];
				startActivity(new Intent(DateOfBirth.this, TodayHoroscope.class).putExtra("SunSign", sign));
			}
		});
	}
}
