/*
 * Binds a list of photo paths or URLs into a RecyclerView grid, loading each with Glide. In
 * editable mode one add tile follows the photos and each photo has a delete button that removes it
 * from the list in place; in read-only mode only the photos appear and delete buttons are hidden.
 * Taps, deletions and add taps go to an optional OnPhotoActionListener, and each call checks it
 * for null first.
 */
package net.synero.signin.main.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.synero.shzh.signin.R;

public class PhotoAdapter extends RecyclerView.Adapter {

    private ArrayList<String> photos;
    private OnPhotoActionListener listener;
    private boolean editable;

    public PhotoAdapter(ArrayList<String> photos, boolean editable) {
        // A null list becomes an empty one, so later code can call photos.size() directly; a
        // non-null list is kept and edited in place, so deletions also change the caller's list.
        this.photos = photos == null ? new ArrayList<String>() : photos;
        this.editable = editable;
    }

    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    // One extra slot for the "add" item, only when editable
    @Override
    public int getItemCount() {
        // For example, 3 photos give 4 items when editable and 3 when read-only.
        int item = photos == null ? 1 : photos.size() + 1;
        return !editable ? item - 1 : item;
    }

    @Override
    public int getItemViewType(int position) {
        // The slot right after the last photo is the add tile (type 1); with 3 photos that is
        // position 3, which exists only when editable.
        return position == photos.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final String path = photos.get(position);
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (editable) {
                photoHolder.deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The layout position is read at click time rather than the bound
                        // position, since earlier removals shift the items after them.
                        photos.remove(holder.getLayoutPosition());
                        notifyItemRemoved(holder.getLayoutPosition());
                        if (listener != null) {
                            // The listener receives the removed path and the list after removal.
                            listener.onDelete(holder.getLayoutPosition(), path, photos);
                        }
                    }
                });
            } else {
                photoHolder.deleteView.setVisibility(View.GONE);
            }
            // The same image serves as placeholder and as error image; dontAnimate skips Glide's
            // transition.
            Glide.with(holder.itemView.getContext())
                    .load(path)
                    .placeholder(R.mipmap.signin_tm)
                    .error(R.mipmap.signin_tm)
                    .dontAnimate().into(photoHolder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the live list together with the tapped index, so the receiver
                        // sees the current photos.
                        listener.onItemClick(holder.getLayoutPosition(), photos);
                    }
                }
            });
        } else {
            ((AddViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a photo cell; any other type inflates the add cell.
        return viewType == 0 ? new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.signin_photo_item, parent, false)) : new AddViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.signin_photo_item_add, parent, false)
        );
    }

    interface OnPhotoActionListener {

        void onDelete(int position, String path, ArrayList<String> photos);

        void onAddClick();

        void onItemClick(int position, ArrayList<String> pathObjs);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteView;
        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            deleteView = (ImageView) itemView.findViewById(R.id.img_del);
            imageView = (ImageView) itemView.findViewById(R.id.imgShow);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }
}
