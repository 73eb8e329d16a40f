/*
 * Robolectric tests of the add and remove category dialogs on the add screen and the edit screen.
 * addCategory clicks a screen's add button, types into the dialog, presses add and returns the
 * toast. storedNames joins the names in the category table with semicolons. The tests check the
 * capitalization and validation messages, where a new category appears in the dropdown, and that
 * the remove button shows only while the table has a category and falls back to Familia after a
 * removal.
 */
package com.dalmetro.calendario_cumple;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.activity.MainActivity;
import com.dalmetro.calendario_cumple.activity.NewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.birthday.db.CumpleDao;

import static org.junit.Assert.*;

/** The add / remove category buttons of NewData and EditCumple. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created with the test instance, so it reads the same database the activities open within
     * that test.
     */
    private final CumpleDao dao = new CumpleDao(app);

    private static String addCategory(Activity a, int button, String name) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txtCategoriaNew)).setText(name);
        d.findViewById(R.id.btnAdd).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String storedNames() {
        StringBuilder s = new StringBuilder();
        // moveToNext serves as the loop condition, so an empty table yields "". Column 1 is the
        // name.
        for (Cursor c = dao.getCategorias(); c.moveToNext(); ) s.append(c.getString(1)).append(';');
        return s.toString();
    }

    @Test
    public void addsAndRemovesCategory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add);
        NewData a = Robolectric.buildActivity(NewData.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        View remove = a.findViewById(R.id.btnRemoveCategory);
        // Right after the screen opens, the table has no categories, so the remove button is
        // hidden.
        assertEquals(View.GONE, remove.getVisibility());

        assertEquals("Categoría agregada", addCategory(a, R.id.btnAddCategory, "fIESTA"));
        // "fIESTA" is stored as "Fiesta", with the first letter upper case and the rest lower
        // case, and the dropdown selects it at once.
        assertEquals("Fiesta;", storedNames());
        assertEquals("Fiesta", text(a, R.id.dropdown_menu_categorias));
        ListAdapter items = ((AutoCompleteTextView) a.findViewById(R.id.dropdown_menu_categorias)).getAdapter();
        // The new category lands at position 3, after the three defaults before it, and pushes
        // "Otros" to the last position.
        assertEquals("Fiesta", items.getItem(3));
        assertEquals("Otros", items.getItem(4));
        assertEquals(View.VISIBLE, remove.getVisibility());

        remove.performClick();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerCategoriaRemov);
        // The dialog's RecyclerView has no children until the looper runs its layout pass.
        ShadowLooper.idleMainLooper();
        assertEquals("Fiesta", ((TextView) rv.getChildAt(0).findViewById(R.id.categoryItem)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.btnRemoveCategoria).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", storedNames());
        assertEquals(0, rv.getAdapter().getItemCount());
        // Removing the selected category sets the dropdown back to "Familia", and with the table
        // empty the remove button hides again.
        assertEquals("Familia", text(a, R.id.dropdown_menu_categorias));
        assertEquals(View.GONE, remove.getVisibility());
    }

    @Test
    public void addChecksInBothScreens() {
        // A stored birthday gives the search dialog a row to tap, which is how EditCumple gets its
        // launch intent.
        dao.insertCumple("Ana", "555", "1990-05-07", "0", "Amigos", "1", "N", "2000-05-07 07:00:00", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_add);
        Activity add = Robolectric.buildActivity(NewData.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        Shadows.shadowOf(main).clickMenuItem(R.id.action_search);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_select_search);
        ShadowLooper.idleMainLooper();
        rv.getChildAt(0).performClick();
        Activity edit = Robolectric.buildActivity(EditCumple.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        int[][] ids = {{R.id.btnAddCategory, R.id.dropdown_menu_categorias}, {R.id.btnAddCategory_edit, R.id.dropdown_menu_categorias_edit}};
        String[] names = {"Cumple", "Colegio"};
        for (int i = 0; i < 2; i++) {
            Activity a = i == 0 ? add : edit;
            // The checks run in order: empty name, more than 30 characters (31 here), then a
            // case-insensitive duplicate, which also covers the default "Otros".
            assertEquals("Escribe el nombre de la categoría", addCategory(a, ids[i][0], ""));
            assertEquals("La categoría admite hasta 30 caracteres", addCategory(a, ids[i][0], "1234567890123456789012345678901"));
            assertEquals("La categoría ya existe", addCategory(a, ids[i][0], "oTROS"));
            // Each name is typed in lower case and is expected back capitalized as the dropdown's
            // selection.
            assertEquals("Categoría agregada", addCategory(a, ids[i][0], names[i].toLowerCase()));
            assertEquals(names[i], text(a, ids[i][1]));
            assertEquals("La categoría ya existe", addCategory(a, ids[i][0], names[i].toUpperCase()));
        }
        // Both screens write to the same table, in the order the categories were added.
        assertEquals("Cumple;Colegio;", storedNames());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnRemoveCategory_edit).getVisibility());
    }
}
