package app.ui;

import java.util.ArrayList;
import java.util.function.Supplier;

/** Levert een samenvattingstekst of een lijst keuze-items waarin het gekozen item gemarkeerd is. */
public final class ListItemSupplier implements Supplier {
    public final int kind;
    public final Object data;
    public ListItemSupplier(int i, Object obj) {
        this.kind = i;
        this.data = obj;
    }
    @Override
    public final Object get() {
        // Kind 0 expects data to be an int[] with at least two entries. Every other kind expects
        // a ReorderState.
        switch (this.kind) {
            case 0:
                StringBuilder sb = new StringBuilder();
                sb.append(((int[]) this.data)[0]);
                // The second count is only appended when it is non-zero. For example, {12, 3}
                // gives "12  ·  3 matig of slecht ..." and {12, 0} gives just "12".
                sb.append(((int[]) this.data)[1] == 0 ? "" : "  ·  " + ((int[]) this.data)[1] + " matig of slecht (zie Kanaal opties › Streamkwaliteit)");
                return sb.toString();
            default:
                ArrayList rows = new ArrayList();
                for (int i = 0; i < ((ReorderState) this.data).order.size(); i++) {
                    // Only the entry whose index equals field moving gets the arrow prefix and a
                    // supplier. Lists order and names are read with the same index, so names must
                    // be at least as long as order.
                    boolean moving = i == ((ReorderState) this.data).moving;
                    rows.add(new SwitchItem((moving ? "\u2195  " : "") + ((String) ((ReorderState) this.data).names.get(i)), moving ? new UiTextSupplier(9) : null, new ReorderRowAction(i, 2, (ReorderState) this.data)));
                }
                return rows;
        }
    }
}
