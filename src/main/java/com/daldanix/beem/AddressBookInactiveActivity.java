/*
 * Shows three text blocks whose height, text size and padding scale with the screen width, plus a
 * go-back button that closes the screen. The third block's text is built from a string resource
 * with the app name inserted.
 */
package com.daldanix.beem;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldanix.beem.base.AbstractActivity;

public class AddressBookInactiveActivity extends AbstractActivity {

    private ImageView goBackButton;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book_inactive);
           
        setupTopBar();
        setupGoBackButton();
        
        // SP Text 1
        TextView addressBookText1 = (TextView)findViewById(R.id.addressBookText1);
        // For a 1080 px wide screen, this gives a height of 1080/13.913 ≈ 77 px, text of about 49
        // px and a left padding of 1080/21.333 ≈ 50 px.
        addressBookText1.getLayoutParams().height = (int)(screenWidth / 13.913);
        addressBookText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 22);
        addressBookText1.setPadding((int)(screenWidth / 21.333), 0, 0, 0);
        addressBookText1.setTypeface(getHelveticaNeueBoldTypeface());
        
         // SP Text 2
        TextView addressBookText2 = (TextView)findViewById(R.id.addressBookText2);
        addressBookText2.setTypeface(getHelveticaNeueMediumTypeface());
        addressBookText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 22);
        // The top padding is 1080/12.308 ≈ 87 px on a 1080 px screen, which puts a gap above this
        // block. The third block uses the same gap.
        addressBookText2.setPadding(0, (int)(screenWidth / 12.308), 0, 0);
        
        // SP Text 3
        TextView addressBookText3 = (TextView)findViewById(R.id.addressBookText3);
        addressBookText3.setTypeface(getHelveticaNeueTypeface());
        addressBookText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 22);
        addressBookText3.setPadding(0, (int)(screenWidth / 12.308), 0, 0);
        // The app_name string is inserted into the template, so the text shows the app's name.
        addressBookText3.setText(getString(R.string.address_book_inactive_text_3, getString(R.string.app_name)));
    }
    
    
    /**
     * Setting up the (x) 'Go-Back' button
     */
    protected void setupGoBackButton() {
        ImageView topBarImageView = (ImageView)findViewById(R.id.topBar);
        goBackButton = (ImageView)findViewById(R.id.goBackButtonImageView);

        // size goBackButton relative to the topBar height
        ViewGroup.LayoutParams layoutParamsGoBackButton = goBackButton.getLayoutParams();
        ViewGroup.LayoutParams layoutParamsTopBar = topBarImageView.getLayoutParams();

        // The button is a square scaled from the top bar. A 159 px bar, for example, gives a side
        // of about 100 px.
        int goBackButtonSize = (int)(layoutParamsTopBar.height / 1.588);
        layoutParamsGoBackButton.width = goBackButtonSize;
        layoutParamsGoBackButton.height = goBackButtonSize;

        goBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {   
                goBackButton.setBackgroundResource(R.drawable.gobackbutton_pressed);  
                finish();                
            }
        });
    }
}
