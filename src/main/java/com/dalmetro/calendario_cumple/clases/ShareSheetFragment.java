/*
 * Shows a bottom sheet grid of share targets and opens the app chosen. onCreateView reads a
 * Parcelable ShareItem list and a PHONE value from its arguments, then fills a three-column grid
 * with the items. It maps a tapped position to an app: position 0 sends a greeting to WhatsApp for
 * the phone number, and positions 1 to 5 open other apps' send screens through openShareApp. The
 * mapping goes by position alone, so the item list must follow this order, and taps past position
 * 5 do nothing.
 */
package com.dalmetro.calendario_cumple.clases;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalmetro.calendario_cumple.R;

import app.birthday.adapter.IconLabelGridAdapter;

import java.util.ArrayList;

public class ShareSheetFragment extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.bottom_sheet_main,container);
        ArrayList<ShareItem> items = getArguments().getParcelableArrayList(
                "com.dalmetro.calendario_cumple.clases.Items");
        
        // PHONE must be present in the arguments; it is read as a plain object and turned into
        // text with toString.
        final String phone = getArguments().get("PHONE").toString();

        IconLabelGridAdapter shareItemAdapter = new IconLabelGridAdapter(getActivity(),items);
        GridView gridView = view.findViewById(R.id.gv_items);
        gridView.setAdapter(shareItemAdapter);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions 0 to 5 must line up with the order of the items in the ShareItem list.
                switch (position) {
                    case 0:
                        shareToWhatsApp(phone);
                        break;
                    case 1:
                        openShareApp("com.facebook.katana","Facebook");
                        break;
                    case 2:
                        openShareApp("com.facebook.orca","Messenger");
                        break;
                    case 3:
                        openShareApp("com.twitter.android","Twitter");
                        break;
                    case 4:
                        openShareApp("com.instagram.android","Instagram");
                        break;
                    case 5:
                        openShareApp("org.telegram.messenger","Telegram");
                        break;
                }
            }
        });
        return view;
    }


    public void openShareApp(String packageName, String nameApp) {
        // This is null when the package has no launcher activity, which leads to the Toast branch
        // below.
        Intent shareIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
        String titulo="Felicitacion";
        String mensajeBase="Happy birthday";
        if ( shareIntent != null ) {
            // The launch intent is reused but turned into a plain-text ACTION_SEND aimed only at
            // packageName: its launcher component and category are dropped, so a send target
            // of that app resolves it.
            shareIntent.setComponent(null);
            shareIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(packageName);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TITLE, titulo);
            shareIntent.putExtra(Intent.EXTRA_TEXT, mensajeBase);
            getActivity().startActivity(shareIntent);
        } else {
            Toast.makeText(getActivity(), nameApp + " " + getActivity().getResources().getString(
                    R.string.message_not_app), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareToWhatsApp ( String phone ) {
        try {
            // Strips plus signs and spaces; for example, "+34 600 111 222" becomes "34600111222",
            // which then forms the jid extra.
            String  numero = phone.replace("+","");
            numero=numero.replace(" ","");
            // The intent starts out as ACTION_MAIN, but setAction below replaces that with
            // ACTION_SEND.
            Intent shareIntent = new Intent(Intent.ACTION_MAIN);
            shareIntent.putExtra("jid", numero+"@s.whatsapp.net");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.happy));
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("text/plain");
            // Checks that an activity in the WhatsApp package can accept the intent before
            // starting it, and otherwise shows an error toast.
            if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(shareIntent);
            } else {
                Toast.makeText(getContext(), getActivity().getResources().getString(
                        R.string.msje_toast_error_watshap), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Any exception while building or starting the intent is reported as WhatsApp not
            // being available.
            Toast.makeText(getActivity(), "Whatsapp " + getActivity().getResources().getString(
                    R.string.message_not_app), Toast.LENGTH_SHORT).show();
        }

    }
}
