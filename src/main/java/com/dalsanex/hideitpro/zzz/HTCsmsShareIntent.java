package com.dalsanex.hideitpro.zzz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HTCsmsShareIntent extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-send the incoming intent with the SEND_MSG action through a chooser
        Intent newint = getIntent();
        newint.setAction("android.intent.action.SEND_MSG");
        newint.setComponent(null);

        startActivity(Intent.createChooser(newint, "Send Message"));
        finish();
    }//end on create

}//end activity
