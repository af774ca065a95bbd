/*
 * Adapts a JSON array of person items to list rows, each showing the item's "subject" and an
 * address built from its "custom_fields" entries. setData swaps the array and redraws the whole
 * list. A tap on a row passes that row's JSONObject to the registered listener. The last row gets
 * margins on all sides, and every other row has its bottom margin reset, because holders are
 * reused across positions.
 */
package net.synero.signin.main.person;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.synero.shzh.signin.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonAdapter extends RecyclerView.Adapter {
    /**
     * May be null; getItemCount then reports no rows, so bindItem is never reached.
     */
    private JSONArray data;
    private OnPersonClickListener listener;

    public interface OnPersonClickListener{
        void onPersonClick(JSONObject personItem);
    }

    public PersonAdapter(JSONArray data) {
        this.data = data;
    }

    /**
     * Returns "" when the item has no custom_fields array. Returns "-" when the array exists but
     * none of the address fields yields text.
     */
    public String getAddress(JSONObject personItem) {
        JSONArray customFields = personItem.optJSONArray("custom_fields");
        if (customFields != null) {
            String address = getAddressText(customFields);
            if (TextUtils.isEmpty(address))
                address = "-";
            return address;
        }
        return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder type whatever the viewType is.
        return createItemHolder(parent, viewType);
    }

    public PersonViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself.
        return new PersonViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.signin_person_item, parent, false
        ));
    }

    public void setOnPersonClickListener(OnPersonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PersonViewHolder) holder, position);
    }

    public void bindItem(PersonViewHolder holder, int index) {
        final JSONObject personItem = data.optJSONObject(index);
        holder.nameView.setText(personItem.optString("subject"));
        holder.addrView.setText(getAddress(personItem));
        // A new listener capturing this position's item is set on every bind, so a recycled holder
        // never reports an older item.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPersonClick(personItem);
            }
        });

        if (index == data.length() - 1) {
            // Replaces the row's layout params entirely, so all four sides take the common padding
            // as a margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            int margins = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.signin_common_padding);
            params.setMargins(margins, margins, margins, margins);
            holder.itemView.setLayoutParams(params);
        } else {
            // A recycled last row keeps its bottom margin, which the other rows don't have
            ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).bottomMargin = 0;
        }
    }

    public void setData(JSONArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array and an empty array both give zero rows.
        return data == null ? 0 : data.length();
    }

    // Joins the county, town and village values in that order
    public String getAddressText(JSONArray addressData) {
        String result = "";
        String[] addrFields = new String[]{"县", "镇(乡)", "村"};
        int fieldLength = addressData.length();
        // The outer loop fixes the output order by field name, whatever order the entries arrive
        // in. For entries ordered village "C" then county "A", the result is "AC".
        for (int i = 0; i < addrFields.length; i++) {
            // Only the first entry matching each name is used; later duplicates are ignored.
            for (int j = 0; j < fieldLength; j++) {
                JSONObject fieldData = addressData.optJSONObject(j);
                if (fieldData.optString("name").equals(addrFields[i])) {
                    // Values are joined with no separator between them.
                    result += fieldData.optString("value");
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Looks up the row's views once, so each bind reuses them instead of searching again.
     */
    public class PersonViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView addrView;
        public LinearLayout itemLayout;

        public PersonViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            addrView = (TextView) itemView.findViewById(R.id.tvAddr);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.llItem);
        }
    }
}
