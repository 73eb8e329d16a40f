/*
 * Binds a list of BirthdayInfo items into the rows of a RecyclerView shown inside a dialog. Each
 * row shows either the decoded photo or a palette background with the name's first letter, then
 * the name, then either an age with the birth year or a no-year text. The edit button opens
 * EditCumple with the item's fields as extras and closes the dialog. The remove button gets a
 * DeleteClickListener that holds this adapter and the bound position and reads context and items
 * straight from the package-visible fields. The items field keeps the list the caller passed in,
 * so removals made through it change the caller's list as well.
 */
package app.birthday.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.birthday.model.BirthdayInfo;

import com.google.android.material.button.MaterialButton;
import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.activity.EditCumple;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DayBirthdayAdapter extends RecyclerView.Adapter<DayBirthdayAdapter.ViewHolder> {

    /**
     * Package-visible so DeleteClickListener and ConfirmDeleteListener can reach the context and
     * the list through the adapter.
     */
    Context context;
    ArrayList<BirthdayInfo> items;
    /**
     * Closed by the edit button after EditCumple starts.
     */
    private android.app.Dialog dialog;
    /**
     * Its backgrounds array is indexed with paletteIndex - 1 when an item has no photo.
     */
    BackgroundPalette palette = new BackgroundPalette();

    public DayBirthdayAdapter(Context context, ArrayList<BirthdayInfo> items, android.app.Dialog dialog) {
        this.context = context;
        this.items = items;
        this.dialog = dialog;
    }


    /**
     * BitmapFactory returns null for bytes it can't decode, and setImageBitmap then leaves the
     * view empty; bt itself must be non-null, which the caller checks first.
     */
    private static Bitmap decodeImage(byte[] bt) {
        return BitmapFactory.decodeByteArray(bt, 0, bt.length);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(DayBirthdayAdapter.ViewHolder holder, final int position) {
        //cargar imagen del amigo
        if (items.get(position).getPhoto() != null) {
            Bitmap bmp = decodeImage(items.get(position).getPhoto());
            holder.photo.setImageBitmap(bmp);
            // Clears any letter left from an earlier row, since a recycled holder keeps its old
            // text and it would otherwise be drawn over the photo.
            holder.initialText.setText("");
        } else {
            // Without a photo the row shows a palette background and the first letter.
            // paletteIndex must be in 1..backgrounds.length, and the name must be
            // non-empty for charAt(0).
            holder.photo.setImageResource(palette.backgrounds[items.get(position).getPaletteIndex()-1]);
            holder.initialText.setText(Character.toString(items.get(position).getName().charAt(0)));
        }

        holder.nameText.setText(items.get(position).getName());

        // A withYear of "0" shows the noYear text in place of an age.
        if (items.get(position).getWithYear().equals("0")) {

            // No year is known, so no age or year is shown.
            holder.ageText.setText(context.getResources().getString(R.string.noYear));

        } else {

            // An age of exactly 1 uses title_age and any other age uses title_age2. getBirthDate()
            // needs at least four characters for substring(0,4).
            if (items.get(position).getAge() == 1) {
                // Example: age 30 with birthDate "1994-05-12" gives "30 " + title_age2 + "
                // (1994)", because substring(0,4) takes the first four characters as the year.
                holder.ageText.setText(items.get(position).getAge() + " " + context.getResources().getString(R.string.title_age) + " (" + items.get(position).getBirthDate().substring(0,4) + ")");
            } else {
                holder.ageText.setText(items.get(position).getAge() + " " + context.getResources().getString(R.string.title_age2) + " (" + items.get(position).getBirthDate().substring(0,4) + ")");
            }

        }

        // The listener captures the position passed to this bind and reads the item at that index
        // when clicked.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intnt = new Intent(context, EditCumple.class);
                // Each extra is read from the list again at click time, under the key strings
                // given here.
                intnt.putExtra("ID", items.get(position).getId());
                intnt.putExtra("NOMBRE", items.get(position).getName());
                intnt.putExtra("PHONE", items.get(position).getPhone());
                intnt.putExtra("FN", items.get(position).getBirthDate());
                intnt.putExtra("DIAS", items.get(position).getDaysUntil());
                intnt.putExtra("CATEGORY_NAME", items.get(position).getCategory());
                intnt.putExtra("SINYEA", items.get(position).getWithYear());
                // May put a null byte array when the item has no photo.
                intnt.putExtra("FOT", items.get(position).getPhoto());

                context.startActivity(intnt);
                // Closes the host dialog only after the activity has been started.
                dialog.dismiss();
            }

        });


        // A new listener is made on each bind so that it carries that bind's position.
        holder.removeButton.setOnClickListener(new DeleteClickListener(this,position));


    }

    @Override
    public DayBirthdayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cumple_dialog, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's views once per holder so that each bind only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView ageText;

        public TextView initialText;
        public CircleImageView photo;
        public MaterialButton editButton;
        public MaterialButton removeButton;

        public ViewHolder(View itemView) {
            super(itemView);

            this.initialText = itemView.findViewById(R.id.txt_name_initial);
            this.photo = itemView.findViewById(R.id.img_foto);
            this.nameText = itemView.findViewById(R.id.txtNameCump);
            this.ageText = itemView.findViewById(R.id.txtEdad);
            this.editButton = itemView.findViewById(R.id.btnEdit);
            this.removeButton = itemView.findViewById(R.id.btnRemove);
        }
    }

}
