package ru.fenvanex.rager;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTest {

    @Test
    public void startShowsHomeScreen() throws Exception {
        MainScreen main = launch();
        assertEquals("RageR", ((Button) main.findViewById(R.id.button)).getText().toString());
        assertEquals(main.getString(R.string.oldButton), ((Button) main.findViewById(R.id.buttonOld)).getText().toString());
        assertEquals(main.getString(R.string.favButton), ((Button) main.findViewById(R.id.buttonFavorites)).getText().toString());
        assertEquals("3 новых", ((TextView) main.findViewById(R.id.counter)).getText().toString());
    }
}
