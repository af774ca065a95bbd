/*
 * Shows a grid of photo paths in a RecyclerView, each image loaded with Glide, followed by one
 * trailing add cell when the grid is editable. The adapter keeps a list of paths that addPhoto
 * never lets hold a repeat. View type 1 marks the position equal to the list size, and that
 * position only exists in the count when editable. Clicks on a photo, its delete button and the
 * add cell go to an optional OnPhotoActionListener, which receives the adapter's own list.
 * Deleting changes that list in place and notifies the RecyclerView of the removed row.
 */
package net.synero.signin.main.upload;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;

public class PhotoGridAdapter extends RecyclerView.Adapter {
    /**
     * The constructor stores the caller's list itself, so caller and adapter share one list and
     * removals made here are visible to the caller.
     */
    private ArrayList<String> photos;
    /**
     * When false, the trailing add cell is left out of the count and delete buttons are hidden.
     */
    private boolean editable;

    public PhotoGridAdapter(ArrayList<String> photos, boolean editable) {
        // A null list becomes an empty one, so the other methods can read photos without null
        // checks.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        this.photos = photos;
        this.editable = editable;
    }

    /**
     * Linear search using equals, so adding n photos one by one costs on the order of n²
     * comparisons.
     */
    private boolean contains(String url) {
        for (String photo : photos) {
            if (photo.equals(url))
                return true;
        }
        return false;
    }

    public void addPhoto(String url) {
        // A repeated path is ignored silently; a new path goes to the end, and
        // notifyItemInserted(size - 1) places it just before the add cell, which sits at index
        // size.
        if (!contains(url)) {
            photos.add(url);
            notifyItemInserted(photos.size() - 1);
        }
    }

    /**
     * Null input does nothing; each path is inserted and notified one at a time, so a list with
     * repeats adds only its first copy.
     */
    public void addPhotos(List<String> urls) {
        if (urls != null) {
            for (String url : urls) {
                addPhoto(url);
            }
        }
    }

    /**
     * Optional; every callback checks it for null, so clicks do nothing until one is set.
     */
    private OnPhotoActionListener listener;

    public void setOnItemListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the add cell, e.g. 3 photos give 4 items when editable and 3 when
        // not.
        int count = photos == null ? 1 : photos.size() + 1;
        if (!editable) {
            count--;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 photos, positions 0-2 are type 0 (photo) and position 3 is type 1 (add); when not
        // editable the count stops at 3, so type 1 is never requested.
        return position == photos.size() ? 1 : 0; // if it's the last position, we set it as add page.
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // path is captured at bind time for the delete callback, while positions are read from
            // the holder at click time because rows shift after inserts and removals.
            final String path = photos.get(position);
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (editable) {
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the holder's current layout position and notifies the
                        // RecyclerView of that same position so the row is animated out.
                        photos.remove(holder.getLayoutPosition());
                        notifyItemRemoved(holder.getLayoutPosition());
                        if (listener != null) {
                            listener.onDeleteClick(holder.getLayoutPosition(), path, photos);
                        }
                    }
                });
            } else {
                // Read-only grids hide the delete icon and attach no click listener to it.
                viewHolder.deleteButton.setVisibility(View.GONE);
            }
            // One image resource serves as both placeholder and error image; dontAnimate turns off
            // Glide's transition when the image arrives.
            Glide.with(holder.itemView.getContext()).
                    load(path).placeholder(R.mipmap.signin_tm).error(R.mipmap.signin_tm).dontAnimate().
                    into(viewHolder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.getLayoutPosition(), photos);
                    }
                }
            });
        } else {
            // The add cell has no data to bind, only a click listener that is set again on every
            // bind.
            AddViewHolder viewHolder = (AddViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates a photo cell and any other value the add cell, matching the two
        // values getItemViewType returns.
        return viewType == 0 ? new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.signin_photo_item, parent, false)) :
                new AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.signin_photo_item_add, parent, false));
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_del);
            imageView = (ImageView) itemView.findViewById(R.id.imgShow);
        }
    }

    class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks receive the adapter's own list rather than a copy, so changing it changes the
     * grid's data.
     */
    interface OnPhotoActionListener {
        void onItemClick(int position, ArrayList<String> photos);

        void onDeleteClick(int position, String photo, ArrayList<String> photos);

        void onAddClick();
    }
}
