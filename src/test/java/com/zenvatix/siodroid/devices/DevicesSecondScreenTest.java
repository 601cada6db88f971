package com.zenvatix.siodroid.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.commons.persistence.cHelpWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;

/**
 * The Sunmi T1 second-screen page (models VFD00015/16): it opens on the configured mode and
 * the next button walks through every mode, each showing its parameter panel.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesSecondScreenTest {

    @Test
    public void everyModeOfTheSecondScreenShowsItsPanel() {
        cHelpWrapper.initialize();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pSecondaryScreenConfigurator.class);
        intent.putExtra("MODEL", "VFD00016");
        pSecondaryScreenConfigurator page = Robolectric.buildActivity(pSecondaryScreenConfigurator.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        HashSet<String> captions = new HashSet<>();
        String first = ((TextView) page.findViewById(R.id.vfd_current_caption)).getText().toString();
        String caption = first;
        for (int i = 0; i < 10; i++) {
            ViewGroup panel = (ViewGroup) page.findViewById(R.id.vfd_parameters_layer);
            assertNotNull(panel);
            assertEquals(1, panel.getChildCount());
            captions.add(caption);
            page.findViewById(R.id.vfd_next).performClick();
            ShadowLooper.idleMainLooper();
            caption = ((TextView) page.findViewById(R.id.vfd_current_caption)).getText().toString();
            if (caption.equals(first)) break;
        }
        assertTrue(captions.toString(), captions.size() > 1);
    }
}
