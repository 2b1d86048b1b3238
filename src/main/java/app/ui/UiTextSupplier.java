/*
 * Returns a fixed subtitle for a menu row, chosen by kind. Case 1 is the only text read from the
 * device, Build.MODEL.
 */
package app.ui;

import android.os.Build;

import java.util.function.Supplier;

// Vaste ondertitels voor menu-items, gekozen via kind.
public final class UiTextSupplier implements Supplier {
    /**
     * Any value outside 0 to 11 reaches the default text, so a new subtitle needs its own case.
     * ChannelSettingsSupplier uses 4, and SourceListSupplier uses 7, 8 and 10.
     */
    public final int kind;

    public UiTextSupplier(int kind) { this.kind = kind; }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: return "Nieuwe versies van TVZ installeren";
            case 1: return Build.MODEL;
            case 2: return "Bug, suggestie of opmerking via je telefoon";
            case 3: return "QR-code: typ de gegevens op je telefoon";
            case 4: return "Volgt in een volgende fase";
            case 5: return "Streams worden gemeten zodra je kijkt";
            // Cases 6 and 7 both describe stability as time watched without stalling divided by
            // total watch time over seven days, counted from five minutes of viewing. Case 6 words
            // it for a whole source, and case 7 per playback attempt.
            case 6: return "Alle afspeelpogingen van de zenders uit deze bron in de laatste 7 dagen samen. Stabiliteit = kijktijd zonder haperen \u00f7 totale kijktijd, vanaf 5 minuten kijktijd. Per zender: Kanaal opties \u203a Streamkwaliteit.";
            case 7: return "Elke afspeelpoging wordt gemeten. Stabiliteit = kijktijd zonder haperen \u00f7 totale kijktijd over de laatste 7 dagen, vanaf 5 minuten kijktijd. Een hapering is bufferen nadat de stream al speelde.";
            case 8: return "Voeg alternatieve streams van deze zender toe";
            case 9: return "Omhoog / Omlaag om te verplaatsen, OK om neer te zetten";
            case 10: return "Dezelfde zender uit een andere groep of afspeellijst";
            case 11: return "Bedien TVZ en kies zenders, films en series op je telefoon";
            default: return "Typ de inloggegevens op je telefoon in plaats van met de afstandsbediening";
        }
    }
}
