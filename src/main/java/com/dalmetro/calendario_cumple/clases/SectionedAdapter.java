package com.dalmetro.calendario_cumple.clases;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps another adapter and inserts section header rows at given positions; headers use view type
 * 0 and wrapped types are shifted up by one.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context context;
    //Se asigna el gestor del RecyclerView, el cual se encarga de llenar las lineas
    private RecyclerView.Adapter contentAdapter;
    private int headerLayoutId;
    //Se asigna el indice del titulo (para cada titulo) de forma "privada", no sea
    //accedido desde las Actividades que usan SectionedAdapter
    private int headerTextId;
    // The sections
    private SparseArray<Section> sections = new SparseArray<Section>();
    /**
     * Recomputed in both observer callbacks; while false, getItemCount() returns 0 even when sections are
     * set.
     */
    private boolean hasItems = true;

    /**
     * Create a new SectionedAdapter using the given context for inflating section views.
     *
     * @param context
     * @param headerLayoutId
     * @param headerTextId
     */
    public SectionedAdapter(Context context, int headerLayoutId, int headerTextId,RecyclerView.Adapter contentAdapter) {

        this.headerLayoutId = headerLayoutId;
        this.headerTextId = headerTextId;
        this.contentAdapter = contentAdapter;
        this.context = context;
        //Observa los cambios en los elementos de las listas
        contentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                hasItems = contentAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = contentAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyItemRangeChanged(positionStart, itemCount);
            }

        });
    }

    @Override
    public int getItemCount() {
        return hasItems ? (contentAdapter.getItemCount() + sections.size()) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index (first header MAX_VALUE,
        // second MAX_VALUE - 1); content ids pass through unchanged.
        return isHeader(position) ? (Integer.MAX_VALUE - sections.indexOfKey(position))
                : contentAdapter.getItemId(toContentPosition(position));
    }

    /**
     * Set the sections that should be displayed in this adapter's list. This completely replaces
     * any sections previously set.
     *
     * @param sections The sections to display in the adapter's list.
     */
    public void setSections(Section[] sections) {
        // Clear the sections array
        this.sections.clear();
        // Sort the sections by first raw position
        Arrays.sort(sections, new Comparator<Section>() {

            @Override
            public int compare(Section o1, Section o2) {
                return (o1.rawPosition == o2.rawPosition) ? 0
                        : (o1.rawPosition < o2.rawPosition) ? -1 : 1;
            }

        });
        // Sorting rearranges the caller's array in place, and each Section's position field is
        // overwritten.
        int offset = 0; // offset positions for the headers we're adding
        // Each earlier header pushes later ones down one slot: raw positions 0 and 3 become
        // adapter positions 0 and 4.
        for (Section section : sections) {
            section.position = section.rawPosition + offset;
            this.sections.append(section.position, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is reserved for headers, so wrapped types are returned +1 here and reduced by 1
        // again when holders are created.
        return isHeader(position) ? 0
                : contentAdapter.getItemViewType(toContentPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
            return new HeaderViewHolder(view, headerTextId);
        } else {
            return contentAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
        // Header rows must hold a HeaderViewHolder, which the holder factory returns for type 0.
        if (isHeader(position)) {
            ((HeaderViewHolder) sectionViewHolder).titleView.setText(sections.get(position).title);
        } else {
            contentAdapter.onBindViewHolder(sectionViewHolder, toContentPosition(position));
        }
    }

    /**
     * Returns true if the specified position is the position of a header.
     *
     * @param position
     * @return True if the position contains a header.
     */
    public boolean isHeader(int position) {
        // sections is keyed by adapter position, so a header check is a direct lookup.
        return sections.get(position) != null;
    }

    /**
     * Converts an adapter position to a content position. For example, if there is one section
     * header as the first item in the list, this would convert position 1 (the first content item)
     * to position 0 (the first content item in the wrapped adapter).
     *
     * @param position The adapter position.
     * @return The content position.
     */
    public int toContentPosition(int position) {
        // Headers have no content position and return -1.
        if (isHeader(position)) return -1;
        // Count the number of headers before "position".
        // When this loop ends, "position" is the content position.
        int offset = 0;
        // Relies on sections staying sorted by position. With headers at 0 and 4, position 5
        // passes both and yields 3.
        for (int i = 0; i < sections.size() && sections.valueAt(i).position <= position; i++) {
            --offset;
        }
        return position + offset;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        //ViewHolder para los titulos
        //APLICADO PATRON HOLDER: guarda titleView para no hacer mas llamadas a findViewById
        public TextView titleView;

        public HeaderViewHolder(View view, int headerTextId) {
            super(view);
            titleView = view.findViewById(headerTextId);
        }
    }

    public static class Section {
        // Posicion del titulo dentro del arreglo
        int rawPosition;
        // The adapter position can change with the number of sections before this one
        int position;
        // Titulo de la seccion
        CharSequence title;

        /**
         * Create a new section with the given raw position and title. The raw position describes
         * the position of the section as if it were in a list of only the data. The raw position
         * is adjusted as needed when other sections are added.
         *
         * @param rawPosition The raw position in the unwrapped adapter.
         * @param title       The title for this section.
         */
        public Section(int rawPosition, CharSequence title) {
            this.rawPosition = rawPosition;
            this.title = title;
        }
    }
}
