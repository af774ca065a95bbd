/*
 * Feeds a RecyclerView grid of menu tiles from a JSON array of app entries, followed by one extra
 * tile for the system update screen. Each bound tile shows APPNAME and loads its icon through
 * Glide. A click sends the entry, or null for the extra tile, to the listener set by
 * setOnMenuClickListener. MainActivity treats that null as a request to open UpdateActivity.
 */
package net.synero.fzfp.main;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.synero.fzfp.R;
import net.synero.fzfp.widget.image.MenuImage;

import org.json.JSONArray;
import org.json.JSONObject;

/*
利用RecyclerView，实现菜单界面
*/
public class MenuAdapter extends RecyclerView.Adapter {

    /**
     * Entries as passed in, shown in order; a null array leaves only the update tile.
     */
    private  JSONArray menuItems;

    public interface OnMenuClickListener{
        void onMenuClick(JSONObject item);
    }
    private OnMenuClickListener clickListener;
    public MenuAdapter(JSONArray menuJArr) {
        menuItems = menuJArr;
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        MenuImage iconView;
        public MenuViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            iconView = (MenuImage) itemView.findViewById(R.id.imgIcon);
        }
    }

    public MenuViewHolder createMenuHolder(ViewGroup parent, int viewType){
        // The item view is inflated with attachToRoot false because RecyclerView attaches it
        // itself.
        return new MenuViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_menu_item, parent, false));
    }

    public void bindMenuHolder(MenuViewHolder holder, int position){
        // The position one past the last entry, or position 0 when the array is null, is the
        // update tile, which uses a fixed label and bundled icon.
        if(menuItems == null || position == menuItems.length()){
            holder.nameView.setText("系统更新");
            Glide.with(holder.itemView.getContext())
                    .load(R.mipmap.menu_sz)
                    .dontAnimate()
                    .into(holder.iconView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (clickListener != null) {
                                                           clickListener.onMenuClick(null);
                                                       }
                                                   }
                                               }
            );
        }else {
            // Click listeners are set again on every bind because holders are recycled, so each
            // click reports the entry currently bound rather than an earlier one.
            final JSONObject item = menuItems.optJSONObject(position);

            final String iconUrl = item.optString("ICONBYANDROID");
            final String appName = item.optString("APPNAME");

            // Without ICONBYANDROID a bundled icon is shown; with it, that same icon is the
            // placeholder while the URL loads.
            if (TextUtils.isEmpty(iconUrl)) {
                Glide.with(holder.itemView.getContext())
                        .load(R.mipmap.signin_tm)
                        .dontAnimate()
                        .into(holder.iconView);
            } else {
                Glide.with(holder.itemView.getContext())
                        .load(iconUrl)
                        .placeholder(R.mipmap.signin_tm)
                        .dontAnimate()
                        .into(holder.iconView);
            }

            holder.nameView.setText(appName);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (clickListener != null) {
                                                           clickListener.onMenuClick(item);
                                                       }
                                                   }
                                               }
            );
        }
    }


    public void setOnMenuClickListener(OnMenuClickListener aListener){
        this.clickListener = aListener;
    }


    @Override
    public int getItemCount() {
        // One more than the entry count to make room for the trailing update tile, e.g. 5 entries
        // give 6 tiles.
        return menuItems == null ? 1 : menuItems.length() + 1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All positions share one view type, so every holder here was created as a MenuViewHolder.
        bindMenuHolder((MenuViewHolder)holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuHolder(parent, viewType);
    }
}
