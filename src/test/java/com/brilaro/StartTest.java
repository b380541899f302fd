/*
 * Checks the app's entry points: the application object is an AppController, the package's launch
 * intent targets RegisterActivity, and once a user is signed in MainActivity opens on a
 * FoldersFragment.
 */
package com.brilaro;

import android.content.Intent;

import com.brilaro.activities.RegisterActivity;
import com.brilaro.fragments.FoldersFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher shows sign-up, and MainActivity starts with its folders screen. */
public class StartTest extends AppTest {
    @Test
    public void launcherShowsSignUpAndMainShowsFolders() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brilaro");
        assertEquals(RegisterActivity.class.getName(), launch.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, launch).setup().get();
        // setup takes the activity through create, start and resume with the launch intent;
        // finding continueLl shows that the sign-up layout was inflated.
        assertNotNull(register.findViewById(R.id.continueLl));

        signIn("Ann");
        start();
        // Signing in first lets the started screen open on its folders fragment.
        assertTrue(fragment() instanceof FoldersFragment);
    }
}
