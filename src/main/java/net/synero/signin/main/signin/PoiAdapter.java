/*
 * Shows AMap POI results as rows with a name, an address and a check mark, and tracks one selected
 * row. The selected index starts at 0, so the first item counts as chosen before any tap, and
 * setPoiItems resets it to 0 whenever the list is replaced. Tapping a row moves the selection,
 * redraws the rows and passes that item to the registered OnPoiSelectListener. getSelectedItem
 * lets callers read the choice without a callback.
 */
package net.synero.signin.main.signin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;

public class PoiAdapter extends RecyclerView.Adapter {
    interface OnPoiSelectListener {
        void onPoiSelected(PoiItem item);
    }

    private List<PoiItem> poiItems;
    private OnPoiSelectListener listener;
    /**
     * Index into poiItems; it is only ever set to 0 or to a tapped row's position.
     */
    private int selectedPosition = 0;

    public PoiAdapter(List<PoiItem> items) {
        poiItems = (items == null ? new ArrayList<PoiItem>() : items);
    }

    public PoiItem getSelectedItem() {
        // Returns null for an empty list, otherwise the item at selectedPosition, which is the
        // first one until a row is tapped.
        return (poiItems != null && poiItems.size() != 0 ? poiItems.get(selectedPosition) : null);
    }

    public PoiViewHolder createPoiViewHolder(ViewGroup parent, int viewType) {

        return new PoiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.signin_item_poi, parent, false));
    }

    public void setPoiItems(List<PoiItem> items) {
        // Unlike the constructor, a null list is stored as is, and getItemCount then reports 0.
        poiItems = items;
        selectedPosition = 0;
        this.notifyDataSetChanged();
    }

    public void setOnPoiSelectListener(OnPoiSelectListener listener) {
        this.listener = listener;
    }

    public void bindItem(PoiViewHolder holder, final int position) {
        final PoiItem item = poiItems.get(position);

        if (position == selectedPosition)
            holder.checkImage.setVisibility(View.VISIBLE);
        else
            holder.checkImage.setVisibility(View.GONE);

        holder.titleView.setText(item.getTitle());
        holder.addressView.setText(item.getSnippet());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // A full refresh is used so the old row loses its check mark and the new one gains
                // it.
                notifyDataSetChanged();
                if (listener != null)
                    listener.onPoiSelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return poiItems == null ? 0 : poiItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter is declared with the raw ViewHolder type, so the holder built by
        // createPoiViewHolder is cast back here.
        bindItem((PoiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPoiViewHolder(parent, viewType);
    }

    class PoiViewHolder extends RecyclerView.ViewHolder {

        ImageView checkImage;
        TextView titleView;
        TextView addressView;

        public PoiViewHolder(View itemView) {
            super(itemView);
            checkImage = (ImageView) itemView.findViewById(R.id.imgChoice);
            titleView = (TextView) itemView.findViewById(R.id.tvPoiName);
            addressView = (TextView) itemView.findViewById(R.id.tvAddr);
        }
    }
}
