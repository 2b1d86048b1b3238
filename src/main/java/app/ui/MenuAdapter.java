/*
 * Backs the settings ListView with rows of strings: a name, an optional value, an optional type
 * marker and an optional colour. Rows whose third element is "h" are section headings. They draw
 * with a different colour state list and smaller text, and they report themselves disabled so the
 * list does not treat them as selectable. MenuController fills it through setItems, which replaces
 * all rows and notifies the list.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.taltaria.R;

public final class MenuAdapter extends BaseAdapter {

    /**
     * Rows may be shorter than four elements; every reader checks the length before indexing past
     * element 0.
     */
    public final ArrayList<String[]> rows = new ArrayList<>();   // {naam, waarde, type|null, kleur}

    public void setItems(List<String[]> items) {
        rows.clear();
        rows.addAll(items);
        notifyDataSetChanged(); }

    @Override public boolean areAllItemsEnabled() {
        return false; }   // header rows are not selectable

    @Override public int getCount() {
        return rows.size(); }

    @Override public Object getItem(int i) {
        return rows.get(i); }

    @Override public long getItemId(int i) {
        return i; }

    @Override public boolean isEnabled(int i) {
        return !(rows.get(i).length > 2 && "h".equals(rows.get(i)[2])); }

    @Override public View getView(int i, View v, ViewGroup parent) {
        // A recycled view may still carry the previous row's heading style, value or swatch, so
        // every field is set again below, in both the shown and hidden cases.
        if (v == null)
            v = LayoutInflater.from(parent.getContext()).inflate(2131230732, parent, false);
        String[] row = rows.get(i);

        TextView t = v.findViewById(R.id.zt);
        t.setText(row[0]);
        boolean header = row.length > 2 && "h".equals(row[2]);
        t.setTextColor(TvzUtils.loadColorStateList(parent.getContext(),
                header ? 2130903046 : 2130903045));
        t.setTextSize(header ? 13f : 15f);

        TextView vw = v.findViewById(R.id.zw);
        // The value column shows only for a non-null, non-empty second element; otherwise it is
        // GONE so the name gets the space.
        boolean hasVal = row.length > 1 && row[1] != null && !row[1].isEmpty();
        vw.setVisibility(hasVal ? View.VISIBLE : View.GONE);
        if (hasVal) vw.setText(row[1]);

        View swatch = v.findViewById(R.id.zs);
        boolean hasSwatch = row.length > 3 && row[3] != null;
        swatch.setVisibility(hasSwatch ? View.VISIBLE : View.GONE);
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a fourth
        // element must be a colour string it accepts, such as "#RRGGBB".
        if (hasSwatch) swatch.setBackgroundTintList(
                ColorStateList.valueOf(Color.parseColor(row[3])));
        return v;
    }
}
