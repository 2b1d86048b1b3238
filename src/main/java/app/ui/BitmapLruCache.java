package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Geheugencache voor opgehaalde afbeeldingen; grootte wordt in bitmapbytes gemeten. */
public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int i) {
        super(i);
    }
    @Override
    public final int sizeOf(Object obj, Object obj2) {
        String str = (String) obj;
        return ((Bitmap) obj2).getByteCount();
    }
}
