package com.zenvatix.siodroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's start on a first run, as the README's start command runs it (AppStart). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromTheDemoNoticeAndLanguageThroughTheSplashToTheAssistant() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        AppStart.Screens screens = new AppStart.Screens(new PrintStream(printed, true));

        screens.launch();
        assertEquals(pIdioma.class, screens.until(pIdioma.class).getClass());
        screens.tap("Español");
        assertEquals(pPreferences.class, screens.until(pPreferences.class).getClass());
        screens.back();
        assertEquals(pAssist.class, screens.until(pAssist.class).getClass());

        String run = printed.toString();
        int demo = run.indexOf("Faltan"), eula = run.indexOf("EULACAPTION"), splash = run.indexOf("=== pSplash"),
                created = run.indexOf("bbddcreadacorrectamente"), assist = run.indexOf("=== pAssist");
        assertTrue(run, demo >= 0 && demo < eula && eula < splash && splash < created && created < assist);
        assertTrue(cMain.context.getSharedPreferences("languagedef", 0).getInt("IDIOMA", -1) >= 0);
    }
}
