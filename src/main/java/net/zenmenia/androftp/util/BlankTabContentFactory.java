/*
 * Gives each TabHost tab a new, empty View built from the stored context, so a tab has no content
 * of its own.
 */
package net.zenmenia.androftp.util;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class BlankTabContentFactory implements TabHost.TabContentFactory {
    private Context mContext;

    public BlankTabContentFactory(Context context) {
        this.mContext = context;
    }

    @Override // android.widget.TabHost.TabContentFactory
    public View createTabContent(String tag) {
        return new View(this.mContext);
    }
}
