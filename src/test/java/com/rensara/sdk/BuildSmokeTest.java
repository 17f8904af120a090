package com.rensara.sdk;

import android.content.Intent;
import android.widget.LinearLayout;

import com.rensara.sdk.activity.NewMainDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;

public class BuildSmokeTest extends SdkTestBase {

    @Test
    public void entryScreenShowsFourLoginButtonsWithBackgrounds() throws Exception {
        Intent intent = new Intent(game, NewMainDialogActivity.class).putExtra("Action", "Loginentry");
        NewMainDialogActivity dialog = Robolectric.buildActivity(NewMainDialogActivity.class, intent).setup().get();
        settle();
        for (String id : new String[]{"eg_new_entry_login_eg_ll", "eg_new_entry_login_fb_ll",
                "eg_new_entry_login_gp_ll", "eg_new_entry_login_guest_ll"}) {
            LinearLayout button = view(dialog, id);
            assertNotNull(id, button);
            assertNotNull(id, button.getBackground());
        }
    }
}
