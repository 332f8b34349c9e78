/*
 * Adapter for grouped grids: besides its items, it reports a header count, header views and the
 * number of items under each header.
 */
package com.ixvovo.application.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getNumHeaders();
    View getHeaderView(int position, View convertView, ViewGroup parent);
    int getCountForHeader(int header);
}
