/*
 * Shows a screen whose content area holds an AboutFragment, placed into the fl_about container
 * during creation, with a back control that closes the activity.
 */
package com.pelsavio.speedy.ui.act;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.ui.frag.AboutFragment;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever the container already holds, so it ends up holding just this
        // fragment.
        ft.replace(R.id.fl_about, new AboutFragment());
        ft.commit();
        findViewById(R.id.tr_back).setOnClickListener(v -> finish());
    }
}
