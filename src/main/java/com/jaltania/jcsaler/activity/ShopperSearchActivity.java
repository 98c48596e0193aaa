/*
 * Shows the shopper search layout and nothing else; it extends Activity directly, not
 * BaseActivity.
 */
package com.jaltania.jcsaler.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jaltania.jcsaler.R;

public class ShopperSearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopper_search);
    }
}
