// Stand-in for FlycoDialog's OnOperItemClickL (com.flyco.dialog.listener, not served): list item click
// listener.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    /** An item of the list was clicked; the arguments are those of AdapterView.OnItemClickListener. */
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
