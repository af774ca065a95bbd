/*
 * Lists area entries from a JSON array by their "name" field and shows a check mark on the one row
 * the user last tapped. A tap moves the check mark and passes that row's JSON object to the
 * listener. setAreas swaps in a new list and clears the selection.
 */
package net.synero.signin.widget.dialog.addrchoice;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.synero.shzh.signin.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddrAdapter extends RecyclerView.Adapter<AddrAdapter.AddrViewHolder> {

    /**
     * A value of -1 means no row is checked, and setAreas resets the selection to it.
     */
    private int selectedPosition = -1;
    private boolean selectable = false;

    interface OnAddressSelectedListener {
        void onAddressSelected(JSONObject area);
    }

    private OnAddressSelectedListener listener;

    /**
     * A null array becomes an empty one, so the list starts with no rows.
     */
    public AddrAdapter(JSONArray areas) {
        this.areas = (areas == null ? new JSONArray() : areas);
    }

    @Override
    public AddrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.signin_item_addr, parent, false);
        return new AddrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddrViewHolder holder, final int position) {
        final JSONObject area = areas.optJSONObject(position);
        holder.nameView.setText(area.optString("name"));
        if (selectedPosition == position) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }
        // Refreshing the old row first hides its check mark. Refreshing the new row then shows the
        // mark there, and only after that is the listener told.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemChanged(selectedPosition);
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onAddressSelected(area);
                }
            }
        });
    }

    public void setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    class AddrViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView checkMark;

        public AddrViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvAddr);
            checkMark = (ImageView) itemView.findViewById(R.id.imgCheckMark);
        }
    }

    private JSONArray areas;

    /**
     * Unlike the constructor, this method keeps a null array as it is, and getItemCount then
     * reports zero rows.
     */
    public void setAreas(JSONArray array) {
        this.areas = array;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return areas == null ? 0 : areas.length();
    }


}
