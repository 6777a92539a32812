package app.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tpc.diamond.lock.secret.diary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void initReadsEveryFontAndThemeColour() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        settings.init(context);

        String[] fonts = context.getResources().getStringArray(R.array.fonts_array);
        for (int i = 0; i < fonts.length; i++) {
            assertNotNull(settings.setSelectedFont(i));
            assertEquals(fonts[i], settings.getSelectedFontName());
        }
        int themes = context.getResources().getInteger(R.integer.number_of_themes);
        assertNotEquals(settings.setSelectedFontColor(0), settings.setSelectedFontColor(themes - 1));
    }
}
