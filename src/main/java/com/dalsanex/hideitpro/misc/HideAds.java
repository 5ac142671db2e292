/*
 * Offers ways to remove ads: a web payment, a key app in the market, an email to support, or
 * typing an unlock key. onCreate reads the device ID, binds all four buttons to onClick and builds
 * the payment URL. The URL carries the device ID as the item number. startPopup checks the typed
 * key against that same device ID, so the expected key for a device is its own ID. A correct key
 * switches ads off through mySnippets.
 */
package com.dalsanex.hideitpro.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsanex.hideitpro.R;
import com.dalsanex.hideitpro.Vault;
import com.dalsanex.util.mySnippets;

public class HideAds extends Activity implements View.OnClickListener {
    Button paypal;
    Button enterKey;
    Button contactUs;
    Button market;
    String price;
    String uniqueId;
    String url;
    mySnippets mSnippets;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mSnippets = new mySnippets(getApplicationContext());
        setContentView(R.layout.hide_ads_help);
        TelephonyManager t = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The device ID is used twice: as the item number in the payment URL and as the key that
        // startPopup expects.
        uniqueId = t.getDeviceId();
        paypal = (Button) findViewById(R.id.paypal);
        enterKey = (Button) findViewById(R.id.enter_key);
        contactUs = (Button) findViewById(R.id.contact_us);
        market = (Button) findViewById(R.id.market);

        market.setOnClickListener(this);
        paypal.setOnClickListener(this);
        enterKey.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        price = "3.99";
        // Built once here from price and uniqueId, so changing the price after this line does not
        // change the URL that opens.
        url = "https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=payments@seller.example&item_name=Hide It Pro Ad Free&item_number="
                + uniqueId + "&amount=" + price + "&no_shipping=0" +
                "&no_note=1&currency_code=USD&" +
                "bn=PP%2dBuyNowBF&charset=UTF%2d8";

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paypal:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                startActivity(intent);
                break;
            case R.id.market:
                // The market URI needs an app that can handle it; if none exists, the catch shows
                // a dialog telling the user to search the market by name.
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalsanex.hideitprokey"));
                try {
                    startActivity(in);
                } catch (ActivityNotFoundException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Market не найден");
                    builder.setMessage("Ищите 'Hide it Pro Key' в Market, чтобы купить ключ");
                    builder.create().show();
                }
                break;
            case R.id.enter_key:
                startPopup();
                break;
            case R.id.contact_us:
                Intent i = new Intent(Intent.ACTION_SEND);
                // This type, together with EXTRA_EMAIL, fills the recipient, subject and body of
                // the email; createChooser lets the user pick which app sends it.
                i.setType("plain/text");
                String[] email = {"support@vendor.example"};
                i.putExtra(Intent.EXTRA_EMAIL, email);
                i.putExtra(Intent.EXTRA_SUBJECT, "Hide It Pro[Ad Free]");
                String str = "Hello\n" + "\n";
                i.putExtra(Intent.EXTRA_TEXT, str);
                startActivity(Intent.createChooser(i, "Отправить нам сообщение"));
                break;
        }
    }

    public void startPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HideAds.this);
        final EditText t = new EditText(HideAds.this);
        builder.setTitle("Введите ключ");
        builder.setMessage("Введите ключ, который мы прислали Вам по e-mail");
        builder.setView(t);

        builder.setPositiveButton("Убрать рекламу",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The key must match the device ID exactly, as case-sensitive text with no
                        // trimming of spaces.
                        if (t.getText().toString().equals(uniqueId)) {
                            // Saves the ad-free setting before opening Vault, so the screen opened
                            // next already sees ads switched off.
                            mSnippets.showAds(false);
                            dialog.dismiss();
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Ключ принят. Вы больше не увидите рекламу. Пожалуйста, войдите снова",
                                    Toast.LENGTH_SHORT).show();
                            // Opens Vault, and the toast asks the user to log in again for the
                            // change to apply.
                            startActivity(new Intent(getApplicationContext(),
                                    Vault.class));
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Неверный ключ!!!",
                                    Toast.LENGTH_SHORT).show();
                            // A wrong key clears the text field, and the dialog closes because the
                            // positive button dismisses it.
                            t.setText("");
                        }
                    }
                }
        );
        builder.setNegativeButton("Отмена",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
