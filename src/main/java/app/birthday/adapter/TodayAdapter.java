/*
 * Binds today's birthdays, a list of BirthdaySummary, into cards that show a photo or a colored
 * initial, the name and an age line. Each card's share button opens a ShareSheetFragment that
 * receives the social app list and the person's phone. The adapter never reloads its list and
 * shows only the list given to its constructor.
 */
package app.birthday.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.BackgroundPalette;
import com.dalmetro.calendario_cumple.clases.ShareSheetFragment;

import app.birthday.model.BirthdaySummary;
import app.birthday.notify.SocialAppCatalog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TodayAdapter extends RecyclerView.Adapter<TodayAdapter.TodayHolder> {
    private ArrayList<BirthdaySummary> items;
    private Context context;
    /**
     * Gives the background drawables that the 1-based palette index selects for rows without a
     * photo.
     */
    BackgroundPalette palette = new BackgroundPalette();

    /**
     * BitmapFactory returns null for bytes it cannot decode, which leaves the photo view empty.
     */
    private static Bitmap decodeBitmap(byte[] photo) {
        return BitmapFactory.decodeByteArray(photo, 0, photo.length);
    }

    public class TodayHolder extends RecyclerView.ViewHolder {
        public TextView nameText,initialText,ageText;
        public de.hdodenhof.circleimageview.CircleImageView photoView;
        public com.google.android.material.button.MaterialButton shareButton;

        public TodayHolder(View v) {
            super(v);
            initialText= v.findViewById(R.id.txt_name_initial);
            nameText= v.findViewById(R.id.txtNameCump_hoy);
            ageText= v.findViewById(R.id.txtEdad_hoy);
            photoView= v.findViewById(R.id.img_foto);
            shareButton= v.findViewById(R.id.btnShareHoy);
        }
    }

    /**
     * Keeps a reference to the caller's list. Later changes to that list appear only after a
     * notify call on this adapter.
     */
    public TodayAdapter(Context context, ArrayList<BirthdaySummary> cumpleaneros) {
        this.items = cumpleaneros;
        this.context = context;
    }

    @Override
    public TodayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but without attaching, because the
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cumple_hoy, parent, false);
        return new TodayHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(final TodayHolder holder, final int position) {

        final BirthdaySummary item = items.get(position);

            // Holders are recycled, so each branch sets both the image and the initial, and a
            // reused card does not keep the previous row's picture or letter.
            if ( items.get(position).getPhoto() != null) {
                Bitmap bitmap = decodeBitmap (  items.get(position).getPhoto()  );
                holder.photoView.setImageBitmap(bitmap);
                holder.initialText.setText("");
            }else{
                // getPaletteIndex() picks the background, 1-based, so 0 reads backgrounds[-1] and
                // throws. An empty name makes charAt(0) throw.
                final int bgIndex = items.get(position).getPaletteIndex() - 1;
                holder.photoView.setImageResource(palette.backgrounds[bgIndex]);
                holder.initialText.setText(Character.toString(items.get(position).getName().charAt(0)));
            }

            // The name uses the item fetched once above, while the other reads index items again
            // at position.
            holder.nameText.setText(item.getName());

            // "0" in getWithYear marks an unknown year and replaces the count and year with the
            // noYear text.
            if ( items.get(position).getWithYear().equals("0") ){
                holder.ageText.setText(context.getResources().getString(R.string.noYear));
            }else{
                // getAge() is the number shown, and 1 takes the singular title_age.
                // getBirthDate() must hold at least four characters, which are read as the year.
                if (items.get(position).getAge()==1){
                    holder.ageText.setText(items.get(position).getAge() + " "+context.getResources().getString(R.string.title_age)+" ("+ items.get(position).getBirthDate().substring(0, 4)+")");
                }else{
                    holder.ageText.setText(items.get(position).getAge() + " "+context.getResources().getString(R.string.title_age2)+" ("+ items.get(position).getBirthDate().substring(0, 4)+")");
                }

            }

          holder.shareButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  Bundle bundle = new Bundle();
                  // Stored under this exact key string, next to PHONE, for ShareSheetFragment to
                  // read.
                  bundle.putParcelableArrayList("com.dalmetro.calendario_cumple.clases.Items", SocialAppCatalog.getSocialApps(context));
                  // The sheet receives the social app list plus getPhone() under the PHONE key.
                  bundle.putString("PHONE", items.get(position).getPhone());

                  ShareSheetFragment bottomSheetFragment = new ShareSheetFragment();
                  bottomSheetFragment.setArguments(bundle);
                  // The cast requires context to be a FragmentActivity. Any other Context throws
                  // ClassCastException on tap. The tag names the fragment within that manager.
                  bottomSheetFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "com.dalmetro.calendario_cumple.clases.CustomBottomSheetDialogFragment");

              }
          });
    }

}
