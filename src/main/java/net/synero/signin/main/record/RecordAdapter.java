/*
 * Shows sign-in records in a RecyclerView followed by one footer row that reports paging state.
 * Each record is an AVObject whose nested "signinRecord" object supplies the time, address, place
 * name and type shown in its row. getItemCount adds the footer only when at least one record
 * exists, and getItemViewType marks the position equal to records.size() as the footer (type 1).
 * Callers add pages with appendRecords and drive the footer with setFooterState, which redraws
 * only that last row; clearRecords resets both the list and the footer.
 */
package net.synero.signin.main.record;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;

public class RecordAdapter extends RecyclerView.Adapter {
    private List<AVObject> records;
    /**
     * onBindViewHolder handles only 10, 11 and 12; any other value leaves the footer views as they
     * were last bound.
     */
    private int footerState = 12; // 11 没有更新数据 10 正在加载更多 12 隐藏
    private OnRecordClickListener clickListener;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView tipsText;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
            tipsText = (TextView) itemView.findViewById(R.id.tvTips);
        }
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        // 日期
        public TextView dateText;
        // 时间
        public TextView timeText;
        // 名称
        public TextView poiNameText;
        // 地址
        public TextView addrText;
        // 签到类型
        public TextView typeText;


        public RecordViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            poiNameText = (TextView) itemView.findViewById(R.id.tvPoinName);
            addrText = (TextView) itemView.findViewById(R.id.tvAddr);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
        }
    }

    /**
     * A null list becomes an empty ArrayList so later size() and addAll calls need no null checks;
     * a non-null list is kept by reference, so the caller and this adapter share it.
     */
    public RecordAdapter(List<AVObject> records) {
        this.records = records;
        if (this.records == null) {
            this.records = new ArrayList<>();
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it raise no adapter notifications.
     */
    public List<AVObject> getRecords() {
        return this.records;
    }

    // 更新加载的条目
    public void setFooterState(int state) {
        this.footerState = state;
        // The footer always sits at index records.size(), so only that row is rebound with the new
        // state.
        notifyItemChanged(records.size());
    }

    // 添加数据
    public void appendRecords(List<AVObject> records) {

        // A null or empty page does nothing.
        if (records != null && records.size() != 0) {
            int oldCount = this.records.size();
            this.records.addAll(records);
            // oldCount is the first new index: with 20 records and 10 appended, positions 20 to 29
            // are reported as inserted and the footer moves from 20 to 30.
            notifyItemRangeInserted(oldCount, records.size());
        }
    }

    // 设置点击事件
    public void setOnRecordClickListener(OnRecordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // 清空
    public void clearRecords() {
        // A new list replaces the old one, so a list passed to the constructor or returned by
        // getRecords is no longer the adapter's list.
        records = new ArrayList<>();
        footerState = 12;
        notifyDataSetChanged();
    }

    public int getFooterState() {
        return footerState;

    }

    @Override
    public int getItemCount() {
        // With 0 records there are 0 items and no footer; with 5 records there are 6 items and the
        // footer is at position 5.
        return records.size() == 0 ? 0 : (records.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == records.size() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != 1) {
            // Kept final so the click listener below can hand this exact record to the callback.
            final AVObject record = records.get(position);
            AVObject signinRecord = record.getAVObject("signinRecord");
            // The pattern "dd MM月" puts the two-digit day first, so the spans over characters 0 to
            // 2 draw only the day at twice the size and in bold.
            SpannableString spannableString = new SpannableString(DateUtils.formatDate(signinRecord.getDate("signinTime"),"dd MM月"));
            spannableString.setSpan(new RelativeSizeSpan(2f), 0, 2, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            ((RecordViewHolder) holder).dateText.setText(spannableString);
            ((RecordViewHolder) holder).timeText.setText(DateUtils.formatDate(signinRecord.getDate("signinTime"),"HH:mm"));
            ((RecordViewHolder) holder).addrText.setText(signinRecord.getString("address"));
            ((RecordViewHolder) holder).poiNameText.setText(signinRecord.getString("poiName"));
            // The type label depends only on the "isLocateSignin" flag of the nested record.
            if (signinRecord.getBoolean("isLocateSignin")) {
                ((RecordViewHolder) holder).typeText.setText(R.string.signin_locate);
            } else {
                ((RecordViewHolder) holder).typeText.setText(R.string.signin_main_offsite);
            }
            // Set on every bind because holders are reused; clickListener is read at click time,
            // so a listener set after binding still receives clicks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onRecordClick(record);
                    }
                }
            });


        } else {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // 10 shows the spinner and the loading text, 11 hides the spinner and shows the
            // no-more text, and 12 hides the spinner and clears the text.
            if (footerState == 10) {
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadingViewHolder.tipsText.setText(holder.itemView.getContext().getString
                        (R.string.signin_record_lding));
            } else if (footerState == 11) {
                loadingViewHolder.progressBar.setVisibility(View.GONE);
                loadingViewHolder.tipsText.setText(holder.itemView.getContext().getString
                        (R.string.signin_record_nomore));
            } else if (footerState == 12) {
                loadingViewHolder.progressBar.setVisibility(View.GONE);
                loadingViewHolder.tipsText.setText(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a record row; every other type gets the footer layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .signin_record_item, parent, false);
            return new RecordViewHolder(view);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .signin_item_loading, parent, false);
            return new LoadingViewHolder(footerView);
        }
    }

    interface OnRecordClickListener {
        // 记录点击
        void onRecordClick(AVObject record);
    }
}
