/*
 * Lists categories with a remove button and keeps a category dropdown in step with the database.
 * Tapping remove deletes the category through CumpleDao and drops it from the list on success.
 * refreshSpinner then rebuilds the dropdown from fixed entries plus the current category rows. The
 * category list and context are static, so every instance shares them and each constructor
 * replaces them.
 */
package app.birthday.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.birthday.db.CumpleDao;
import app.birthday.model.Category;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.dalmetro.calendario_cumple.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public MaterialButton removeButton;
        public TextView categoryText;
        public CategoryViewHolder(View view) {
            super(view);
            categoryText = view.findViewById(R.id.categoryItem);
            removeButton = view.findViewById(R.id.btnRemoveCategoria);
        }
    }

    private static ArrayList<Category> categories;
    private static Context context;
    MaterialButton button;
    MaterialAutoCompleteTextView autoCompleteText;
    /**
     * Dropdown entries; refreshSpinner clears and refills them on every call.
     */
    List<String> spinnerItems = new ArrayList<>();


    public CategoryAdapter(Context context, ArrayList<Category> categoryList, MaterialButton button, MaterialAutoCompleteTextView autoCompleteText) {
        categories = categoryList;
        this.context = context;
        this.button = button;
        this.autoCompleteText = autoCompleteText;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.categoryText.setText(categories.get(position).getName());
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed from the database first, so refreshSpinner's re-read of the
                // categories no longer includes it.
                removeCategory(position);
                refreshSpinner();
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_remove_categoria, parent, false);
        return new CategoryViewHolder(itemView);
    }

    /**
     * On failure, nothing is removed from the list and an error toast is shown instead.
     */
    public void removeCategory(int position) {

        // The row is deleted by its id as a string. The list entry is removed only
        // if the DAO reports more than zero rows deleted.
        long result = new CumpleDao(context).deleteCategoria(categories.get(position).getId()+"");

        if(result>0) {
            categories.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.toast_error_conection), Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshSpinner() {
        spinnerItems.clear();

        loadSpinnerItems();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                context, android.R.layout.simple_dropdown_item_1line, spinnerItems);

        autoCompleteText.setAdapter(null);//Clear adapter
        // spinnerItems always holds at least the four fixed entries, so index 0 exists.
        autoCompleteText.setText(spinnerItems.get(0)); //This line help to show item in position zero.
        autoCompleteText.setAdapter(adapter);
    }

    /**
     * Appends rather than replaces, so callers must clear spinnerItems first, as refreshSpinner
     * does. The order is three fixed items, one name per category row from column 1, then the
     * fourth fixed item; two categories give six entries.
     */
    public void loadSpinnerItems() {
        spinnerItems.add(context.getResources().getString(R.string.item_spinner1));
        spinnerItems.add(context.getResources().getString(R.string.item_spinner2));
        spinnerItems.add(context.getResources().getString(R.string.item_spinner3));

        Cursor catCursor = new CumpleDao(context).getCategorias();

        if (catCursor.moveToFirst()) {
            do {
                spinnerItems.add(catCursor.getString(1));
            } while (catCursor.moveToNext());
        }

        spinnerItems.add(context.getResources().getString(R.string.item_spinner4));

        // The button is shown only while at least one category row exists; the count is read
        // before the cursor is closed.
        if(catCursor.getCount() > 0) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        catCursor.close();
    }
}
