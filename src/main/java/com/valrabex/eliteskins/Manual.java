/*
 * Shows the manual screen: onCreate loads its layout and puts the title from the "title" extra at
 * the top in the asset title font, and the back button returns through onBackPressed.
 */
package com.valrabex.eliteskins;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Manual extends Activity {

    Typeface titleFont;

    public void onClick(View v) {
        if (v.getId() == R.id.btnBack)
            onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual);
        titleFont = Typeface.createFromAsset(getAssets(), "font_title.ttf");
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getIntent().getStringExtra("title"));
        txtTitle.setTypeface(titleFont);
    }
}
