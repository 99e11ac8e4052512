/*
 * Shows the Verify Apps screen by placing a VerifyAppFragment as the whole content view. The
 * fragment is added only on a fresh start.
 */
package com.quarolio.securitychecker;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarolio.securitychecker.fragments.VerifyAppFragment;

/**
 * Launcher activity: shows the Verify Apps screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored state already holds the fragment, so adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new VerifyAppFragment())
                    .commit();
        }
    }
}
