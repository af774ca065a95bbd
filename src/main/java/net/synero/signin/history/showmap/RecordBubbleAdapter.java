/*
 * Lists the records of one cluster inside its info window, one row per item showing the time, the
 * duty person and the aided person, and passes row clicks to a listener. The RecyclerView
 * callbacks only cast and delegate to createHolder and bindHolder.
 */
package net.synero.signin.history.showmap;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;

public class RecordBubbleAdapter extends RecyclerView.Adapter
{
    private List<ClusterItem> items;
    private OnRecordClickListener listener;

    public RecordBubbleAdapter(List<ClusterItem> items)
    {
        this.items = items;
    }

    public RecordViewHolder createHolder(ViewGroup parent, int viewType)
    {
        return new RecordViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.signin_item_bubble, parent, false));
    }

    public void bindHolder(RecordViewHolder holder, int position)
    {
        // Every item must be a SigninRecordItem or the cast fails; the fields come from the
        // included signinRecord and from the outer record.
        final AVObject record = ((SigninRecordItem) items.get(position)).getRecord();
        AVObject signinRecord = record.getAVObject("signinRecord");
        // The time is formatted as year, month, day, hour and minute and inserted into a string
        // resource.
        holder.timeText.setText(String.format(holder.itemView.getContext().getString(R.string.signin_history_time),
                DateUtils.formatDate(signinRecord.getDate("signinTime"), "yyyy年MM月dd日 HH:mm")));
        String fullName = signinRecord.getString("fullName");
        // An empty full name becomes an empty string in the text, while the aided person name is
        // passed as read.
        holder.dutyText.setText(String.format(holder.itemView.getContext().getString(R.string.signin_history_dutyman),
                TextUtils.isEmpty(fullName) ? "" : fullName));
        holder.helperText.setText(String.format(holder.itemView.getContext().getString(R.string.signin_history_helpman),
                record.getString("aidedPersonName")));
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null)
                {
                    listener.onRecordClick(record);
                }
            }
        });
    }

    public void setListener(OnRecordClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((RecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the three text views of one row, looked up once when the row is created.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder
    {
        TextView timeText;
        TextView dutyText;
        TextView helperText;

        public RecordViewHolder(View itemView)
        {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            dutyText = (TextView) itemView.findViewById(R.id.tvDutyMan);
            helperText = (TextView) itemView.findViewById(R.id.tvAidedMan);
        }
    }

    interface OnRecordClickListener
    {
        void onRecordClick(AVObject record);
    }
}
