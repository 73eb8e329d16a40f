/*
 * Supplies the fixed list of social apps offered for sharing, each an icon resource paired with a
 * display name. The list is built on the first call, and the same ArrayList is returned every time
 * after that, so changes one caller makes to it are seen by all later callers.
 */
package app.birthday.notify;

import android.content.Context;

import com.dalmetro.calendario_cumple.R;
import com.dalmetro.calendario_cumple.clases.ShareItem;

import java.util.ArrayList;

public final class SocialAppCatalog {

    private static ArrayList<ShareItem> catalog;

    public static ArrayList<ShareItem> getSocialApps(Context context) {
        // The context argument is not read; the contents depend only on the R resource ids.
        if (catalog == null) {
            catalog = new ArrayList<>();
            catalog.add(new ShareItem(R.mipmap.ic_whatsapp_color_48dp, "WhatsApp"));
            catalog.add(new ShareItem(R.mipmap.ic_facebook_box_color_48dp, "Facebook"));
            catalog.add(new ShareItem(R.mipmap.ic_facebook_messenger_color_48dp, "Messenger"));
            catalog.add(new ShareItem(R.mipmap.ic_twitter_box_color_48dp, "Twitter"));
            catalog.add(new ShareItem(R.mipmap.ic_instagram_box_color_48dp, "Instagram"));
            catalog.add(new ShareItem(R.mipmap.ic_telegram_color_48dp, "Telegram"));
        }
        return catalog;
    }
}
