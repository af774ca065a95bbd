/*
 * Binds a list of cloud objects, each linking a signinRecord, plus one trailing footer row whose
 * look follows footerState. The footer exists only when at least one item does: getItemCount
 * returns items plus one, and the position equal to items.size() is the footer. HistoryActivity
 * drives it: reset before a fresh first page, addItems to append pages, and setFooterState to
 * switch between LOADING, NO_MORE and RETRY. Tapping an item hands its object to the
 * OnItemClickListener.
 */
package net.synero.signin.history;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.util2.DateUtils;

import org.json.JSONArray;

public class HistoryAdapter extends RecyclerView.Adapter {
    private ArrayList<AVObject> items;
    private OnItemClickListener itemClickListener;
    /**
     * Starts as RETRY, which shows an empty footer with no progress bar.
     */
    private int footerState = HistoryAdapter.FOOTER_STATE_RETRY;

    /**
     * A list passed in is kept as is, not copied, and reset and addItems then change it.
     */
    public HistoryAdapter(ArrayList<AVObject> items) {
        this.items = items == null ? new ArrayList<AVObject>() : items;
    }

    // 拼接复合地址
    private String joinAddress(String poiName, String address) {
        String result = "";
        boolean notEmptyName = !TextUtils.isEmpty(poiName);
        boolean notEmptyAddr = !TextUtils.isEmpty(address);

        if (notEmptyName && notEmptyAddr) {
            result = poiName + "，" + address;
        } else if (notEmptyAddr) {
            result = TextUtils.isEmpty(poiName) ? address : result;
        } else if (notEmptyName) {
            result = TextUtils.isEmpty(address) ? poiName : result;
        }

        return result;
    }

    public void reset() {
        items.clear();
        // The footer goes back to RETRY so a NO_MORE state from the previous data no longer blocks
        // bottom loads.
        footerState = HistoryAdapter.FOOTER_STATE_RETRY;
        notifyDataSetChanged();
    }

    public void setFooterState(int state) {
        this.footerState = state;
        // The footer sits at position items.size(), so this redraws only that row.
        this.notifyItemChanged(items.size());
    }

    public void addItems(List<AVObject> itemList) {
        if (itemList != null && itemList.size() != 0) {
            // The insert starts at the old size, e.g. 30 items plus 30 new gives
            // notifyItemRangeInserted(30, 30), and the footer moves to 60. Into an empty list the
            // footer comes in too, so 30 new give notifyItemRangeInserted(0, 31).
            int oldItemCount = items.size();
            items.addAll(itemList);
            notifyItemRangeInserted(oldItemCount, itemList.size() + (oldItemCount == 0 ? 1 : 0));
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getFooterState() {
        return this.footerState;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the footer.
        return items.size() == 0 ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, one past the final item, is the footer.
        return position == items.size() ? HistoryAdapter.TYPE_FOOTER : HistoryAdapter.TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            final AVObject item = items.get(position);
            // The linked sign-in holds the time, type, person and place; the outer object holds
            // the aided person and the files.
            AVObject signin = item.getAVObject("signinRecord");

            // 签到日期
            SpannableString date = new SpannableString(DateUtils.formatDate(signin.getDate("signinTime"), "dd MM月"));
            // The first two characters are the dd day of month; they are drawn twice as large and
            // bold.
            date.setSpan(new RelativeSizeSpan(2f), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            date.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            viewHolder.dateText.setText(date);

            // 签到时间
            viewHolder.timeText.setText(DateUtils.formatDate(signin.getDate("signinTime"), "HH:mm"));

            //签到类型
            if (signin.getBoolean("isLocateSignin")) { // 现场签到
                viewHolder.typeText.setText(R.string.signin_locate);
            } else { // 非现场签到
                viewHolder.typeText.setText(R.string.signin_main_offsite);
            }

            // 任务人
            String dutyMan = signin.getString("fullName");
            // A null or empty name is replaced with "" so the formatted label never shows the word
            // null.
            viewHolder.dutyManText.setText(String.format(holder.itemView.getContext()
                    .getString(R.string.signin_history_dutyman), TextUtils.isEmpty(dutyMan) ? "" : dutyMan));

            // 帮扶对象
            String helpMan = item.getString("aidedPersonName");
            viewHolder.helpManText.setText(String.format(holder.itemView.getContext()
                    .getString(R.string.signin_history_helpman), TextUtils.isEmpty(helpMan) ? "" : helpMan));


            // 签到地址
            String locate = signin.getString("poiName");
            String addr = signin.getString("address");
            viewHolder.locateText.setText(joinAddress(locate, addr));

            // Only the presence of files matters here; the icon is hidden with INVISIBLE so it
            // keeps its space and the row layout does not shift.
            JSONArray files = item.getJSONArray("files");
            if (files == null || files.length() == 0) { // 无附件
                viewHolder.fileIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.fileIcon.setVisibility(View.VISIBLE);
            }

            // 条目点击
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                }
            });

        } else {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The footer's progress bar shows only while LOADING; NO_MORE shows its text, and
            // RETRY clears the text.
            if (footerState == HistoryAdapter.FOOTER_STATE_LOADING) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.tipsView.setText(holder.itemView.getContext()
                        .getString(R.string.signin_record_lding));
            } else if (footerState == HistoryAdapter.FOOTER_STATE_NO_MORE) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.tipsView.setText(holder.itemView.getContext()
                        .getString(R.string.signin_record_nomore));
            } else if (footerState == HistoryAdapter.FOOTER_STATE_RETRY) {
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.tipsView.setText(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the loading footer layout.
        if (viewType == TYPE_ITEM) {
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.signin_item_history, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.signin_item_loading, parent, false));
        }

    }

    /**
     * Each view is looked up once when the row is inflated and then reused on every bind.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView timeText;
        public TextView typeText;
        public ImageView fileIcon;
        public TextView dutyManText;
        public TextView helpManText;
        public TextView locateText;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            timeText = (TextView) itemView.findViewById(R.id.tvTime);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
            fileIcon = (ImageView) itemView.findViewById(R.id.imgFileIcon);
            dutyManText = (TextView) itemView.findViewById(R.id.tvDutyMan);
            helpManText = (TextView) itemView.findViewById(R.id.tvHelpMan);
            locateText = (TextView) itemView.findViewById(R.id.tvLocate);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView tipsView;

        public FooterViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.pb);
            tipsView = (TextView) view.findViewById(R.id.tvTips);
        }
    }

    /**
     * Package-private, so it can only be implemented in this package, as HistoryActivity does.
     */
    interface OnItemClickListener {
        void onItemClick(AVObject obj);
    }

    /**
     * Rows use TYPE_ITEM; the single trailing row uses TYPE_FOOTER. Footer states run 10 to 12.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    // 数据请求中
    public static final int FOOTER_STATE_LOADING = 10;
    // 无更多数据
    public static final int FOOTER_STATE_NO_MORE = 11;
    // 初始状态或加载失败
    public static final int FOOTER_STATE_RETRY = 12;
}
